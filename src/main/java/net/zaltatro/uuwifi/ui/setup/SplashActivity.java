/*
 * Runs at launch: it starts LinphoneService, SipHelper and country data loading, and saves a
 * number from an incoming dial intent. On Android M and above it asks for the runtime permissions
 * turned on by resource flags and waits for the result before moving on. Without that step it goes
 * straight to navigateNext, which opens a factory flow, the guide screen or the home screen, most
 * routes after splashDelay. Contacts and call logs are refreshed or loaded when their permissions
 * and the containPhone flag allow it.
 */
package net.zaltatro.uuwifi.ui.setup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.SplashNavigator;
import net.zaltatro.uuwifi.service.LinphoneService;

public class SplashActivity extends BaseActivity {
    /**
     * Set in initData before any delayed navigation is posted, so both delay helpers read the
     * final value.
     */
    private int splashDelay = 0;
    @Override
    protected void initParams(Bundle bundle) {
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData(Bundle bundle) {
        // The showTapHome setting of 3 gets a 2500 ms splash; any other value gets 1500 ms.
        if (getResources().getInteger(R.integer.showTapHome) == 3){
            splashDelay = 2500;
        }else{
            splashDelay = 1500;
        }

        Intent linServIntent = new Intent(this, LinphoneService.class);

        // The service, SIP helper and asynchronous country data load start before permissions are
        // asked, so they do not wait on the user.
        startService(linServIntent);
        SipHelper.get();
        AppServices.getCountryStore().prepareCountryDataAsync();

        handleDialIntent();

        requestStartupPermissions();
    }

    private void handleDialIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String schme = intent.getScheme();
            String data = intent.getDataString();
            // Only ACTION_DIAL intents with both a scheme and a data string are handled; any other
            // launch stores nothing.
            if (Intent.ACTION_DIAL.equals(action) && !TextUtils.isEmpty(schme) && !TextUtils.isEmpty(data)) {
                String number = null;
                if (schme.equals("tel")) {
                    // The "tel:" prefix is dropped, e.g. "tel:12345" gives "12345".
                    number = data.substring("tel:".length());
                } else if (schme.equals("sip")) {
                    // Encoded "@" and ":" are decoded before the "sip:" prefix is dropped, e.g.
                    // "sip:user%40host" gives "user@host".
                    number = data.replace("%40", "@").replace("%3A", ":").substring("sip:".length());
                }
                LogWriter.getInstance().debugWithTag("Splash", "getIntent number -> " + number);
                // Stored for later screens under EXTRA_INTENT_NUMBER; with any scheme other than
                // tel or sip, number stays null and is passed as is.
                Preferences.setString("EXTRA_INTENT_NUMBER", number);
            }
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * Each permission is added only when its resource flag is on and it is not yet granted;
     * already granted contacts or call log access triggers an immediate refresh when containPhone
     * is set.
     */
    private void requestStartupPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List permissionsList = new ArrayList();
            if (getResources().getBoolean(R.bool.permission_contact)) {
                if (!Permissions.hasReadContacts()) {
                    permissionsList.add(Manifest.permission.READ_CONTACTS);
                } else {
                    if (getResources().getBoolean(R.bool.containPhone)) {
                        AppServices.getContactProvider().refreshContacts();
                    }
                }
            }
            if (getResources().getBoolean(R.bool.permission_phone)) {
                if (!Permissions.hasReadCallLog()) {
                    permissionsList.add(Manifest.permission.READ_CALL_LOG);
                } else {
                    if (getResources().getBoolean(R.bool.containPhone)) {
                        AppServices.getCallLogProvider().refresh();
                    }
                }
            }
            if (getResources().getBoolean(R.bool.permission_sms)) {
                if (!Permissions.hasReadSms()) {
                    permissionsList.add(Manifest.permission.READ_SMS);
                }
            }

            if (getResources().getBoolean(R.bool.permission_camera)) {
                if (!Permissions.hasCamera()) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }
            }

            if (getResources().getBoolean(R.bool.permission_storage)) {
                if (!Permissions.hasReadExternalStorage()) {
                    permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            if (getResources().getBoolean(R.bool.permission_sensors)) {
                if (!Permissions.hasBodySensors()) {
                    permissionsList.add(Manifest.permission.BODY_SENSORS);
                }
            }
            if (getResources().getBoolean(R.bool.permission_microphone)) {
                if (!Permissions.hasRecordAudio()) {
                    permissionsList.add(Manifest.permission.RECORD_AUDIO);
                }
            }
            if (getResources().getBoolean(R.bool.permission_location)) {
                if (!Permissions.hasFineLocation()) {
                    permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
            if (getResources().getBoolean(R.bool.permission_calendar)) {
                if (!Permissions.hasReadCalendar()) {
                    permissionsList.add(Manifest.permission.READ_CALENDAR);
                }
            }

            // When anything is requested, navigation waits for onRequestPermissionsResult; with
            // nothing to request it moves on at once.
            if (permissionsList.size() != 0) {
                Permissions.requestPermissions(this, (String[]) permissionsList.toArray(new String[0]));
            } else {
                navigateNext();
            }
        } else {
            // Permissions are granted at install time before Android M
            if (getResources().getBoolean(R.bool.containPhone)) {
                // Loading runs on a pool thread, gated by the permission flags, so it does not
                // block the splash.
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (getResources().getBoolean(R.bool.permission_phone)) {
                            AppServices.getContactProvider().loadContacts();
                        }
                        if (getResources().getBoolean(R.bool.permission_contact)) {
                            AppServices.getCallLogProvider().loadCallLogs();
                        }
                    }
                });
            }
            // Navigation does not wait for the background loads to finish.
            navigateNext();
        }
    }

    /**
     * Opens the given activity after splashDelay through a Handler on the calling thread's looper,
     * then finishes the splash.
     */
    private void navigateAfterDelay(final Class targetActivity) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, targetActivity);
                startActivity(intent);
                finish();
            }
        }, splashDelay);
    }

    /**
     * Same delay as navigateAfterDelay, but hands the choice of home screen to
     * AppUtils.openHomeActivity.
     */
    private void enterMainAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.openHomeActivity(SplashActivity.this);
                finish();
            }
        }, splashDelay);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 10 is handled; each result is logged, granted contacts or call log
            // access triggers a refresh, and navigation continues whether permissions were granted
            // or denied.
            case 10:
                for (int i=0;i<grantResults.length;i++){
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED){
                        LogWriter.getInstance().error(permissions[i] + " permission denied");
                    }else{
                        LogWriter.getInstance().error(permissions[i] + " permission granted");
                    }
                    if (permissions[i].equals(Manifest.permission.READ_CONTACTS)){
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            AppServices.getContactProvider().refreshContacts();
                        }
                    }
                    if (permissions[i].equals(Manifest.permission.READ_CALL_LOG)){
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            AppServices.getCallLogProvider().refresh();
                        }
                    }
                }
                navigateNext();
                break;

        }
    }


    /**
     * A factory build hands off to SplashNavigator at once with no delay; otherwise the guide
     * check or the home screen follows after splashDelay.
     */
    private void navigateNext() {
        if (getResources().getBoolean(R.bool.isFactory)) {
            SplashNavigator.get().start(this);
            finish();
        } else {
            if (getResources().getBoolean(R.bool.showGuideImage)) {
                // The stored value is compared with the current version name: empty means first
                // launch and shows the guide, and a change such as "1.2" to "1.3" shows it again.
                String lastVersion = Preferences.getString("is_first_launcher", "");
                String currentVersion = AppUtil.getVersionName();
                LogWriter.getInstance().debug("lastVersion:"+lastVersion+"; currentVersion:"+currentVersion);
                if (TextUtils.isEmpty(lastVersion)) {
                    navigateAfterDelay(GuideActivity.class);
                } else {
                    if (lastVersion.equals(currentVersion)) {
                        enterMainAfterDelay();
                    } else {
                        navigateAfterDelay(GuideActivity.class);
                    }
                }
            } else {
                enterMainAfterDelay();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
