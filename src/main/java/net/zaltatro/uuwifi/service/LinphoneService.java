/*
 * Runs as a sticky background service that sets up Linphone, push and crash-log upload, and keeps
 * the app alive through a repeating check. onCreate does the one-time setup in order: Linphone
 * init, push preparation, and scheduling of the keep-alive, which is a periodic JobScheduler job
 * on Android 5.0 and above and otherwise a repeating AlarmManager broadcast to KeepAliveReceiver.
 * It then clears the archive directory, registers as crash listener and uploads any leftover crash
 * logs. onStartCommand reapplies the saved language on every start and registers WeChat when
 * enabled.
 */
package net.zaltatro.uuwifi.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;

import net.zaltatro.app.io.CrashHandler;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.SoundPlayer;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.SplashNavigator;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.receiver.KeepAliveReceiver;

/**
 * 后台服务:初始化Linphone和推送,并通过JobScheduler或AlarmManager定时进行保活检查
 */
public final class LinphoneService extends Service implements CrashHandler.CrashListener {
    private BroadcastReceiver dynamicReceiver = new AndFixReceiver();
    public Handler mHandler = new Handler();
    /**
     * Set only on the AlarmManager path, so onDestroy can cancel the repeating alarm; it stays
     * null when a job is scheduled instead.
     */
    private PendingIntent alarmIntent;
    JobScheduler jobScheduler;

    @Override
    public void onCreate() {
        super.onCreate();
        LogWriter.getInstance().infoWithTag("Service", "********** onCreate **********");
        if(getResources().getBoolean(R.bool.containPhone)){
            SipHelper.get().initLinphone(this, true);
        }

        //初始化push
        if(getResources().getBoolean(R.bool.open_push_service)) {
            LogWriter.getInstance().infoWithTag("Service", "**** init push server ****");
            SplashNavigator.get().prepare();
        }

        //Android5.0以上使用JobScheduler定时唤醒,以下使用AlarmManager
        if(getResources().getBoolean(R.bool.containPhone)){
            // Either path repeats every 60 seconds; the alarm's first fire comes 6 seconds after
            // creation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                scheduleJobService();
            }else {
                LogWriter.getInstance().infoWithTag("Service", "******* init AlarmManager ********");
                //定时发送广播给KeepAliveReceiver进行保活检查
                alarmIntent = PendingIntent.getBroadcast(this, 0,
                        new Intent(this, KeepAliveReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, System.currentTimeMillis()+6*1000, 60*1000, alarmIntent);
            }
        }
        //每次开启,清除缓存目录 (before the crash-log upload below zips into it)
        FileUtils.clearDir(AppUtil.getArchiveDir());

        //crash时回调上传日志
        CrashHandler.getInstance().setCrashListener(this);
        // Runs after the listener is set, so leftover logs from an earlier crash are uploaded
        // through the same onCrash path.
        checkCrashLogs();

        //点击声音
        if(getResources().getBoolean(R.bool.containPhone)){
            if(getResources().getBoolean(R.bool.needClickSound)){
                // The click sound is preloaded only when both the phone and click-sound flags are
                // set.
                SoundPlayer.getInstance().loadSound(this, R.raw.click_sound);
            }
        }
        //同步企业通讯录
        if(getResources().getBoolean(R.bool.hasCorporateContact)){
            // Corporate contacts are synced on every service creation while the flag is set.
            ServerApiTasks serverApiTasks = new ServerApiTasks();
            serverApiTasks.syncCorporateContacts();
        }
    }

    /**JobService保活,调度失败时2秒后重试*/
    private void scheduleJobService() {
        LogWriter.getInstance().infoWithTag("Service", "******* init Job schedule ********");
        jobScheduler = (JobScheduler) getSystemService(Service.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(getPackageName(),
                UUWiFiJobService.class.getName());
        // The job id is fixed at 1000, so scheduling again replaces the earlier job rather than
        // adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(1000, componentName);

        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        long intervalMillis = 60 * 1000;
        // 设置固定间隔的触发时间
        builder.setPeriodic(intervalMillis);

        // 注册后得到结果
        final int jobId = jobScheduler.schedule(builder.build());
        // schedule() returns RESULT_SUCCESS (1) or RESULT_FAILURE (0) rather than an id, so a
        // value below 1 means failure. The retry posts itself again every 2 seconds until
        // scheduling succeeds, with no attempt limit.
        if (jobId < 1) {
            LogWriter.getInstance().errorWithTag("Service", "initJobInfoNetwork schedule fial");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleJobService();
                }
            }, 2 * 1000);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Applied on every start command, so a language chosen since creation takes effect on the
        // service's resources.
        applyLanguageSetting();

        //注册微信
        if (getResources().getBoolean(R.bool.needWxLogin)
                || getResources().getBoolean(R.bool.enableWechatPay)) {
            registerWeChat();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;
    }

    //注册微信
    private void registerWeChat() {
        WXAPIFactory.createWXAPI(this, ApiConstants.WeChatConfig.wechatAppId, true).registerApp(ApiConstants.WeChatConfig.wechatAppId);
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();

        // Only the alarm is cancelled; a scheduled job keeps running after the service stops, and
        // its check starts the service again.
        if (alarmIntent != null) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
        }
    }

    //根据保存的语言设置更新资源配置
    private void applyLanguageSetting() {
        // Maps the saved code to a locale: "en" becomes Locale.US and "tw" becomes Locale.TAIWAN.
        // The fallback "default" takes the device locale. An unrecognised code keeps the current
        // locale, but updateConfiguration is still called.
        String language = Preferences.getString("setting_language", "default");
        // An empty saved value skips the update entirely.
        if (!TextUtils.isEmpty(language)) {

            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            switch(language){
                case "default":
                    configuration.locale = Locale.getDefault();
                    break;
                case "en":
                    configuration.locale = Locale.US;
                    break;
                case "zh":
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                case "tw":
                    configuration.locale = Locale.TAIWAN;
                    break;
                default:break;
            }
            resources.updateConfiguration(configuration, dm);
        }
    }

    private void checkCrashLogs() {
        // A non-empty crash-log directory is taken as pending crash logs.
        if (!(FileUtils.isEmptyDir(AppUtil.getCrashDir()))) {
            onCrash();
        } else {
            LogWriter.getInstance().debugWithTag("Service", "check crash file empty");
        }
    }

    //接收到ACTION_APP_VERSION_ANDFIX时调用
    private void handleAndFixAction(Intent intent) {

    }

    private class AndFixReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_APP_VERSION_ANDFIX":
                    handleAndFixAction(intent);
                    break;
                default:break;
            }
        }
    }

    @Override
    public void onCrash() {
        // The username falls back to an empty string when no phone number is saved. The realm is
        // the app suffix plus "_crash_log", so suffix "abc" gives "abc_crash_log".
        String username = Preferences.getString("phonenum", "");
        String realm = AppUtil.getAppSuffix() + "_crash_log";
        String crashDir = AppUtil.getCrashDir();

        String srcPath = AppUtils.getLogFilePath(EnumTypes.LogType.LOG_CRASH);
        ServerApiTasks serverApiTasks = new ServerApiTasks();
        serverApiTasks.uploadLog(username, "AC", realm, crashDir, srcPath, "crash log");
    }
}
