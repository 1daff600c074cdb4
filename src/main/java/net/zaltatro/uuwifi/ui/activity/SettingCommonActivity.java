/*
 * Lets the user pick the app language from four options and opens the SIP settings screen for
 * agent accounts. A click only records the choice in the language field and moves the selection
 * mark. The choice is applied in onPause, and only if it differs from the stored setting. Applying
 * it stores the setting, switches the resource locale and broadcasts ACTION_SWITCH_LANGUAGE to
 * this app so other screens can react. The init methods depend on the view fields, which stay null
 * until the injection in initParams has run.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.AppUtils;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * 其他设置
 */
public class SettingCommonActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    private ImageButton backButton;

    @ViewInject(R.id.tv_title)
    private TextView titleText;

    @ViewInject(R.id.tv_sip_info)
    private TextView sipInfoText;

    @ViewInject(R.id.iv_default)
    private ImageView defaultImage;

    @ViewInject(R.id.iv_zh)
    private ImageView zhImage;

    @ViewInject(R.id.iv_en)
    private ImageView enImage;

    @ViewInject(R.id.iv_TW)
    private ImageView twImage;

    /**
     * Pending language code: "default", "zh", "tw" or "en". It starts from the stored setting and
     * changes on each option click, but is only persisted and applied in onPause.
     */
    private String language;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_setting_common);
        // Fills every @ViewInject field from the layout set on the line above, so it has to come
        // after setContentView.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleText.setText(R.string.activity_setting_title);

        // The SIP info entry is made visible only for an agent account in a build whose
        // containPhone resource is true.
        if (AppUtils.isAgentAccount() && getResources().getBoolean(R.bool.containPhone)) {
            sipInfoText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no stored value the code "default" is used, which selects the system-locale option.
        language = Preferences.getString("setting_language", "default");
        updateLanguageIcons(language);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        defaultImage.setOnClickListener(this);
        zhImage.setOnClickListener(this);
        enImage.setOnClickListener(this);
        twImage.setOnClickListener(this);
        sipInfoText.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Comparing with the stored value means leaving the screen without a change does nothing.
        // Picking "en" and then back to the stored "zh" also does nothing, because only the final
        // choice is compared.
        if (!language.equals(Preferences.getString("setting_language", "default"))) {
            applyLanguage(language);
        }
    }

    @Override
    public void onClick(View v) {
        // The language options change only the field and the icons; nothing is saved until the
        // activity pauses.
        switch (v.getId()) {
            case R.id.iv_default:
                language = "default";
                updateLanguageIcons(language);
                break;
            case R.id.iv_zh:
                language = "zh";
                updateLanguageIcons(language);
                break;
            case R.id.iv_TW:
                language = "tw";
                updateLanguageIcons(language);
                break;
            case R.id.iv_en:
                language = "en";
                updateLanguageIcons(language);
                break;
            case R.id.tv_sip_info:
                SipHelper.get().gotoSipActivity(this);
                break;
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // finish() is followed by the superclass handling, so the usual back behaviour
                // still runs.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateLanguageIcons(String language) {
        // All four marks are reset first, so at most one option appears selected afterwards.
        defaultImage.setImageResource(R.drawable.icon_common_circle_unselected);
        enImage.setImageResource(R.drawable.icon_common_circle_unselected);
        zhImage.setImageResource(R.drawable.icon_common_circle_unselected);
        twImage.setImageResource(R.drawable.icon_common_circle_unselected);

        // A code that matches none of the four branches leaves every option unselected.
        if (language.equals("en")) {
            enImage.setImageResource(R.drawable.icon_common_circle_selected);
        } else if (language.equals("zh")) {
            zhImage.setImageResource(R.drawable.icon_common_circle_selected);
        } else if (language.equals("default")) {
            defaultImage.setImageResource(R.drawable.icon_common_circle_selected);
        } else if (language.equals("tw")) {
            twImage.setImageResource(R.drawable.icon_common_circle_selected);
        }
    }

    private void applyLanguage(String language) {
        Resources resources = getResources();
        // Sets the locale on the live Configuration of this activity's resources, and then passes
        // it to updateConfiguration.
        Configuration config = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        if (language.equals("en")) {
            config.locale = Locale.US;
        } else if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("default")) {
            // "default" takes the JVM default locale at the moment of the switch, not a fixed
            // language.
            config.locale = Locale.getDefault();
        } else if (language.equals("tw")) {
            config.locale = Locale.TAIWAN;
        }

        // The code is stored even if it matched no branch, in which case the locale is left as it
        // was.
        Preferences.setString("setting_language", language);
        resources.updateConfiguration(config, metrics);

        Intent data = new Intent("ACTION_SWITCH_LANGUAGE");
        // Addressed to this app: from Android 8 an implicit broadcast reaches no manifest receiver.
        data.setPackage(getPackageName());
        sendBroadcast(data);
    }
}
