/*
 * Screen for submitting identity verification: it collects name, gender, age, country, credential
 * type and an 18-character credential number, plus front and back credential photos and either a
 * video or a self photo, then passes them to ServerApiTasks.uploadVerifyInfo. Each media slot
 * opens a two-option dialog that starts a gallery pick or a camera capture with request codes 2 to
 * 9. onActivityResult routes each code to a handler that copies or adopts the file and stores its
 * path in homePhotoPath, attachPhotoPath or videoPath. Upload progress and outcome come back as
 * local broadcasts to VerifyInfoReceiver, which drives the progress dialog and the commit button.
 * Two boolean resources decide which rows are shown, and submitVerifyInfo follows the same flags.
 */
package net.zaltatro.uuwifi.ui.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.bean.CountryBean;
import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.BitmapUtils;
import net.zaltatro.app.util.CameraUtil;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.ui.setup.CountriesListActivity;
import net.zaltatro.uuwifi.ui.setup.TermsOfServiceActivity;

import org.xutils.common.util.FileUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 实名认证
 */
public class VerifyNameActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.ll_account)
    private LinearLayout accountLayout;
    @ViewInject(R.id.ib_verify_name_back)
    private ImageButton backButton;//返回按钮
    @ViewInject(R.id.tv_my_account)
    private TextView accountText;//账号
    @ViewInject(R.id.et_my_name)
    private EditText nameEdit;//姓名
    @ViewInject(R.id.rb_gender_male)
    private RadioButton maleRadio;//男
    @ViewInject(R.id.rb_gender_female)
    private RadioButton femaleRadio;//女
    @ViewInject(R.id.et_my_age)
    private EditText ageEdit;//年龄
    @ViewInject(R.id.tv_my_country)
    private TextView countryText;//用户所在国家
    @ViewInject(R.id.tv_my_credential_type)
    private TextView credentialTypeText;//证件类型
    @ViewInject(R.id.et_my_credential_number)
    private EditText credentialNumberEdit;//证件号码
    /**
     * The name, gender and age rows are hidden together with the account row when the
     * verifyBaseInfo resource is false.
     */
    @ViewInject(R.id.ll_name)
    private LinearLayout nameLayout;
    @ViewInject(R.id.ll_gender)
    private LinearLayout genderLayout;
    @ViewInject(R.id.ll_age)
    private LinearLayout ageLayout;
    @ViewInject(R.id.iv_upload_pic)
    private ImageView uploadPicView;//本人证件正面照
    @ViewInject(R.id.iv_upload_second_pic)
    private ImageView uploadSecondPicView;//本人证件反面照
    /**
     * Each help icon opens a message-only dialog describing what to upload.
     */
    @ViewInject(R.id.iv_upload_pic_help)
    private ImageView uploadPicHelpView;
    /**
     * Only one of the video row and the self-photo row is made visible in initView, chosen by
     * verifyVideoOrPirture; both rows store their file in videoPath.
     */
    @ViewInject(R.id.rl_upload_video)
    private RelativeLayout uploadVideoLayout;
    @ViewInject(R.id.iv_my_upload_video)
    private ImageView uploadVideoView;//本人录制视频
    @ViewInject(R.id.iv_my_upload_video_help)
    private ImageView uploadVideoHelpView;
    @ViewInject(R.id.rl_upload_picture)
    private RelativeLayout uploadPictureLayout;
    @ViewInject(R.id.iv_my_upload_picture)
    private ImageView uploadPictureView;//本人照片
    @ViewInject(R.id.iv_my_upload_picture_help)
    private ImageView uploadPictureHelpView;
    /**
     * The tick image is swapped in onClick so it mirrors agreeProtocol.
     */
    @ViewInject(R.id.iv_register_agreeprotocol)
    private ImageView agreeProtocolView;//是否同意条款
    @ViewInject(R.id.tv_register_attendant_detail)
    private TextView attendantDetailText;//服务条款详细页面
    @ViewInject(R.id.btn_my_commit)
    private Button commitButton;//提交信息
    /**
     * Status panel whose text initData fills from realauthState; it is hidden only for state 0.
     */
    @ViewInject(R.id.rl_realauth_state)
    private RelativeLayout realauthStateLayout;
    @ViewInject(R.id.tv_verify_status_content)
    private TextView verifyStatusText;
    @ViewInject(R.id.tv_fail_reason)
    private TextView failReasonText;
    @ViewInject(R.id.tv_fail_reason_content)
    private TextView failReasonContentText;
    /**
     * Created in initView and shown by submitVerifyInfo; VerifyInfoReceiver updates and dismisses
     * it.
     */
    private ProgressDialog progressDialog;

    /**
     * Registered for the verify-info actions in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver verifyInfoReceiver = new VerifyInfoReceiver();

    /**
     * Read from Preferences in initData with an empty default and sent unchanged with the upload.
     */
    private String uid;//账号
    private String password;//密码
    /**
     * The final paths are set only after a gallery file has been copied or a captured file is
     * found; submission refuses while either photo path is empty.
     */
    private String homePhotoPath = null;//本人证件正面照路径
    private String attachPhotoPath = null;//本人证件反面照路径
    /**
     * Holds the video or the self photo, whichever row is shown; handlers for request codes 4, 7,
     * 8 and 9 all write it.
     */
    private String videoPath = null;//本人录制视频路径
    /**
     * Temp paths are chosen just before the camera is launched and are saved across recreation, so
     * the capture handlers can find the file the camera wrote.
     */
    private String attachPhotoTempPath = null;//本人证件反面照临时路径
    private String homePhotoTempPath = null;//本人证件正面照临时路径
    private String videoTempPath = null;//本人录制视频临时路径
    /**
     * Starts as true and is flipped by the tick icon; submitVerifyInfo refuses to upload while it
     * is false.
     */
    private boolean agreeProtocol = true;//认证时是否同意协议
    /**
     * Stays -1 when the launching intent lacks realauth_state; otherwise 0 not submitted, 1 under
     * review, 2 failed, 3 verified, as the checks in initData use them.
     */
    private int realauthState = -1;//服务器实名实体状态
    /**
     * Server failure reason, shown only when realauthState is 2 and the text is non-empty.
     */
    private String realauthResult;

    /**
     * Sets the status bar colour on API 21 and later, inflates the layout and injects the
     * annotated views; the other init methods read those views, so this must run before them.
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_verify_name);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        // When true, the video row is shown and the self-photo row hidden; when false, the
        // reverse. This is the same flag that picks the missing-media message in submitVerifyInfo.
        if (getResources().getBoolean(R.bool.verifyVideoOrPirture)) {
            uploadVideoLayout.setVisibility(View.VISIBLE);
            uploadPictureLayout.setVisibility(View.GONE);
        } else {
            uploadVideoLayout.setVisibility(View.GONE);
            uploadPictureLayout.setVisibility(View.VISIBLE);
        }

        // When false, the base-info rows are hidden and submitVerifyInfo sends placeholder values
        // instead of reading them.
        if (getResources().getBoolean(R.bool.verifyBaseInfo)) {
            accountLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            genderLayout.setVisibility(View.VISIBLE);
            ageLayout.setVisibility(View.VISIBLE);
        } else {
            accountLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            genderLayout.setVisibility(View.GONE);
            ageLayout.setVisibility(View.GONE);
        }

        // A horizontal bar with max 100, so the progress values in the broadcasts read as
        // percentages; it is not cancelable, so it stays up until the receiver dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both values fall back to an empty string when nothing is stored; the account text then
        // shows empty.
        uid = Preferences.getString("phonenum", "");
        password = Preferences.getString("pwd", "");
        accountText.setText(uid);

        // Listens for the three actions VerifyInfoReceiver handles; the registration must exist
        // before an upload is started, or its results are missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyInfoReceiver,
                IntentUtils.createIntentFilter("ACTION_VERIFY_INFO_SUCCESS",
                        "ACTION_VERIFY_INFO_PROCESS",
                        "ACTION_VERIFY_INFO_FAIL"));

        // realauthState keeps -1 and realauthResult stays null when the extras are absent.
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "realauth_state")) {
            realauthState = intent.getIntExtra("realauth_state", -1);
        }
        if (IntentUtils.hasExtra(intent, "realauth_result")) {
            realauthResult = intent.getStringExtra("realauth_result");
        }

        //控制实人认证按钮文字样式
        commitButton.setSelected(true);
        // Selected with enabled shows the normal commit label. States 1 and 3 switch the button to
        // the disabled, unselected look unless the account is an agent account; for example, state
        // 3 on an agent account stays clickable.
        if ((realauthState == 1 || realauthState == 3) && !AppUtils.isAgentAccount()) {//1审核中 3已实名
            commitButton.setEnabled(false);
            commitButton.setSelected(false);//显示审核中文字
        }

        // Any state other than 0 to 3, including the default -1, leaves the status panel as the
        // layout defines it.
        if (realauthState == 0) {//0未提交
            realauthStateLayout.setVisibility(View.GONE);
        } else if (realauthState == 1) {//1审核中
            verifyStatusText.setText(R.string.is_verifing);
        } else if (realauthState == 2) {//2失败重传
            verifyStatusText.setText(R.string.verify_name_fail);
            failReasonText.setText(R.string.verify_fail_reason);
            // An empty reason hides the reason content row rather than showing a blank line.
            if (!TextUtils.isEmpty(realauthResult)) {
                failReasonContentText.setText(realauthResult);
                failReasonContentText.setVisibility(View.VISIBLE);
            } else {
                failReasonContentText.setVisibility(View.GONE);
            }
        } else if (realauthState == 3) {//已实人
            verifyStatusText.setText(R.string.has_verified_name);
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        countryText.setOnClickListener(this);
        credentialTypeText.setOnClickListener(this);
        uploadPicView.setOnClickListener(this);
        uploadSecondPicView.setOnClickListener(this);
        uploadPicHelpView.setOnClickListener(this);
        uploadVideoView.setOnClickListener(this);
        uploadVideoHelpView.setOnClickListener(this);
        uploadPictureView.setOnClickListener(this);
        uploadPictureHelpView.setOnClickListener(this);
        agreeProtocolView.setOnClickListener(this);
        attendantDetailText.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        //判断输入证件号码是否为18位，不是18位标红
        credentialNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 18) {
                    credentialNumberEdit.setTextColor(getResources().getColor(R.color.color_tv_secend));
                } else {
                    credentialNumberEdit.setTextColor(Color.RED);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Routes clicks from every view registered in initListener by id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_verify_name_back://返回按钮
                finish();
                break;
            case R.id.tv_my_country://用户所在国家
                showCountryPicker();
                break;
            case R.id.tv_my_credential_type://证件类型
                showCredentialTypeDialog();
                break;
            case R.id.iv_upload_pic://本人证件正面照
                showHomePhotoDialog();
                break;
            case R.id.iv_upload_pic_help:
                showIdentityCardHelp();
                break;
            case R.id.iv_upload_second_pic://本人证件反面照
                showAttachPhotoDialog();
                break;
            case R.id.iv_my_upload_video://本人录制视频
                showVideoDialog();
                break;
            case R.id.iv_my_upload_video_help://视频帮助指南
                showVideoHelp();
                break;
            case R.id.iv_my_upload_picture://本人照片
                showVideoPictureDialog();
                break;
            case R.id.iv_my_upload_picture_help://照片帮助指南
                showPictureHelp();
                break;
            case R.id.btn_my_commit://提交按钮
                submitVerifyInfo();
                break;
            case R.id.iv_register_agreeprotocol://是否同意条款
                // Flips agreeProtocol and swaps the tick image to match, so the shown state and
                // the flag stay in step.
                if (agreeProtocol) {
                    agreeProtocol = false;
                    agreeProtocolView.setImageResource(R.drawable.icon_common_square_unselected);
                } else {
                    agreeProtocol = true;
                    agreeProtocolView.setImageResource(R.drawable.icon_common_square_selected);
                }
                break;
            case R.id.tv_register_attendant_detail://服务条款详细页面
                startActivity(new Intent(this, TermsOfServiceActivity.class));
                break;
        }
    }

    /**
     * Unregisters the receiver added in initData so broadcasts arriving after destruction do not
     * touch released views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyInfoReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyInfoReceiver);
        }
    }

    /**
     * The camera app may run while this activity is destroyed; saving the temp paths lets the
     * capture handlers open the file after recreation instead of building a File from null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("homePhotoTempPath", homePhotoTempPath);
        outState.putString("attachPhotoTempPath", attachPhotoTempPath);
        outState.putString("videoTempPath", videoTempPath);
    }

    /**
     * Restores the temp paths written by onSaveInstanceState, ahead of the result delivered to
     * onActivityResult.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        homePhotoTempPath = savedInstanceState.getString("homePhotoTempPath");
        attachPhotoTempPath = savedInstanceState.getString("attachPhotoTempPath");
        videoTempPath = savedInstanceState.getString("videoTempPath");
    }

    /**
     * Local broadcasts are delivered on the main thread, so this receiver updates views directly.
     * PROCESS carries a percentage in KEY_VERIFY_INFO, FAIL lets the user retry, and SUCCESS
     * confirms and closes the screen.
     */
    private class VerifyInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogWriter.getInstance().debug(intent.getAction());
            switch (intent.getAction()) {
                case "ACTION_VERIFY_INFO_PROCESS":
                    if (IntentUtils.hasExtra(intent, "KEY_VERIFY_INFO")) {
                        // A missing extra is skipped entirely, so the bar never jumps to the
                        // default 0.
                        int progress = intent.getIntExtra("KEY_VERIFY_INFO", 0);
                        progressDialog.setProgress(progress);
                        // Reaching 100 closes the bar; the SUCCESS and FAIL branches check
                        // isShowing so that a second dismiss is skipped.
                        if (progress == 100) {
                            progressDialog.dismiss();
                        }
                    }
                    break;
                case "ACTION_VERIFY_INFO_FAIL":
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showShortText(getString(R.string.verify_fail_to_commit));
                    // Undoes the disabled, unselected state set by submitVerifyInfo so the same
                    // data can be submitted again.
                    commitButton.setEnabled(true);//提交按钮可再次点击
                    commitButton.setSelected(true);
                    break;
                case "ACTION_VERIFY_INFO_SUCCESS":
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The OK button finishes the activity, returning the user only after they
                    // acknowledge the submission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyNameActivity.this);
                    builder.setMessage(R.string.verify_has_commit);
                    builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.create().show();
                    break;
            }
        }
    }

    /**
     * 显示国家选择Picker
     */
    private void showCountryPicker() {
        // Request code 1 is handled in onActivityResult by reading the returned country.
        startActivityForResult(new Intent(this, CountriesListActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (IntentUtils.hasExtra(data, "extra_country_bean")) {
                    CountryBean bean = (CountryBean) data.getSerializableExtra("extra_country_bean");
                    // The country text changes only for a non-null bean with a non-empty name, so
                    // a cancelled pick keeps the previous choice.
                    if (bean != null && !TextUtils.isEmpty(bean.getName())) {
                        countryText.setText(bean.getName());
                    }
                }
                break;
            case 2://本人证件正面照（图库）
                handleHomePhotoResult(data);
                break;
            case 3://本人证件反面照（图库）
                handleAttachPhotoResult(data);
                break;
            case 4://本人录制视频（本地）
                handleVideoResult(data);
                break;
            case 5://本人证件正面照（照相）
                handleHomePhotoCaptured(data);
                break;
            case 6://本人证件反面照（照相）
                handleAttachPhotoCaptured(data);
                break;
            case 7://本人录制视频（录像）
                handleVideoCaptured(data);
                break;
            case 8://本人照片（图库）
                handleVideoPictureResult(data);
                break;
            case 9://本人照片（照相）
                handleVideoPictureCaptured(data);
                break;
        }
    }

    /**
     * 本人证件正面照（图库）
     *
     * @param data
     */
    private void handleHomePhotoResult(Intent data) {
        if (data == null) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
        } else {
            String filePath = IntentUtils.getImagePath(this, data);
            LogWriter.getInstance().debug("home photo path ->" + filePath);
            if (filePath.equals("-1")) {
                ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
            } else {
                // The original extension is kept and ".jpg" appended. For example, "/sdcard/a.png"
                // at time 1000 gives imageDir + "homePhoto_1000.png.jpg", and a name with no dot
                // gives "homePhoto_1000.jpg" because the substring starts at the end.
                String targetPath = AppConstants.PathConfig.imageDir + "homePhoto_" + System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf(".") < 0 ? filePath.length() : filePath.lastIndexOf("."), filePath.length()) + ".jpg";
                // If the copy fails, homePhotoPath keeps its previous value and the user is asked
                // to pick again.
                if (FileUtil.copy(filePath, targetPath)) {
                    homePhotoPath = targetPath;
                    // Decodes a sampled bitmap sized for a 35dp square, so large photos are not
                    // loaded at full resolution just for the preview.
                    uploadPicView.setImageBitmap(BitmapUtils.decodeSampledBitmap(homePhotoPath, DisplayUtil.dpToPx(35.0F), DisplayUtil.dpToPx(35.0F)));
                } else {
                    ToastUtil.showShortText(getString(R.string.re_select_photo));
                }
            }
        }
    }

    /**
     * 本人证件正面照（照相）
     *
     * @param data
     */
    private void handleHomePhotoCaptured(Intent data) {
        File file = new File(homePhotoTempPath);
        if (!file.exists()) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
        } else {
            homePhotoPath = homePhotoTempPath;
            uploadPicView.setImageBitmap(BitmapUtils.decodeSampledBitmap(homePhotoPath, DisplayUtil.dpToPx(35.0F), DisplayUtil.dpToPx(35.0F)));
        }
    }

    /**
     * 本人证件反面照（图库）
     *
     * @param data
     */
    private void handleAttachPhotoResult(Intent data) {
        if (data == null) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
        } else {
            String filePath = IntentUtils.getImagePath(this, data);
            LogWriter.getInstance().debug("appendix photo path ->" + filePath);
            if (filePath.equals("-1")) {
                ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
            } else {
                String targetPath = AppConstants.PathConfig.imageDir + "attachPhoto_" + System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf(".") < 0 ? filePath.length() : filePath.lastIndexOf("."), filePath.length()) + ".jpg";
                if (FileUtil.copy(filePath, targetPath)) {
                    attachPhotoPath = targetPath;
                    uploadSecondPicView.setImageBitmap(BitmapUtils.decodeSampledBitmap(attachPhotoPath, DisplayUtil.dpToPx(35.0F), DisplayUtil.dpToPx(35.0F)));
                } else {
                    ToastUtil.showShortText(getString(R.string.re_select_photo));
                }
            }
        }
    }

    /**
     * 本人证件反面照（照相）
     *
     * @param data
     */
    private void handleAttachPhotoCaptured(Intent data) {
        File file = new File(attachPhotoTempPath);
        if (!file.exists()) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
        } else {
            attachPhotoPath = attachPhotoTempPath;
            uploadSecondPicView.setImageBitmap(BitmapUtils.decodeSampledBitmap(attachPhotoPath, DisplayUtil.dpToPx(35.0F), DisplayUtil.dpToPx(35.0F)));
        }
    }

    /**
     * 本人录制视频（本地）
     *
     * @param data
     */
    private void handleVideoResult(Intent data) {
        if (data == null) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_vedio));
        } else {
            String filePath = IntentUtils.getVideoPath(this, data);
            LogWriter.getInstance().debug("onActivityResult: video path -> " + filePath);
            if (filePath.equals("-1")) {
                ToastUtil.showShortText(getString(R.string.toast_not_selected_vedio));
            } else {
                String targetPath = AppConstants.PathConfig.imageDir + "video_" + System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf(".") < 0 ? filePath.length() : filePath.lastIndexOf("."), filePath.length()) + ".mp4";
                if (FileUtil.copy(filePath, targetPath)) {
                    videoPath = targetPath;
                    uploadVideoView.setImageBitmap(BitmapUtils.createVideoThumbnail(videoPath, 3));
                } else {
                    ToastUtil.showShortText(getString(R.string.re_select_video));
                }
            }
        }
    }

    /**
     * 本人录制视频（录像）
     *
     * @param data
     */
    private void handleVideoCaptured(Intent data) {
        File file = new File(videoTempPath);
        if (!file.exists()) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_vedio));
        } else {
            videoPath = videoTempPath;
            uploadVideoView.setImageBitmap(BitmapUtils.createVideoThumbnail(videoPath, 3));
        }
    }

    /**
     * 本人照片（图库）
     *
     * @param data
     */
    private void handleVideoPictureResult(Intent data) {
        if (data == null) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
        } else {
            String filePath = IntentUtils.getImagePath(this, data);
            LogWriter.getInstance().debug("appendix photo path ->" + filePath);
            if (filePath.equals("-1")) {
                ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
            } else {
                String targetPath = AppConstants.PathConfig.imageDir + "video_" + System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf(".") < 0 ? filePath.length() : filePath.lastIndexOf("."), filePath.length()) + ".jpg";
                if (FileUtil.copy(filePath, targetPath)) {
                    videoPath = targetPath;
                    uploadPictureView.setImageBitmap(BitmapUtils.decodeSampledBitmap(videoPath, DisplayUtil.dpToPx(35.0F), DisplayUtil.dpToPx(35.0F)));
                } else {
                    ToastUtil.showShortText(getString(R.string.re_select_photo));
                }
            }
        }
    }

    /**
     * 本人照片（照相）
     *
     * @param data
     */
    private void handleVideoPictureCaptured(Intent data) {
        File file = new File(videoTempPath);
        if (!file.exists()) {
            ToastUtil.showShortText(getString(R.string.toast_not_selected_image));
        } else {
            videoPath = videoTempPath;
            uploadPictureView.setImageBitmap(BitmapUtils.decodeSampledBitmap(videoPath, DisplayUtil.dpToPx(35.0F), DisplayUtil.dpToPx(35.0F)));
        }
    }

    /**
     * Offers a single relabelled radio option; confirming sets the credential text only when that
     * option is checked, so otherwise the field stays as before and submission reports a missing
     * type.
     */
    private void showCredentialTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_credential_type, null);
        final RadioButton chinaIdCardRadio = (RadioButton) view.findViewById(R.id.rb_credential_china_id_card);
        chinaIdCardRadio.setText(R.string.china_identity_card);
        builder.setView(view);
        builder.setTitle(R.string.select_credential_type);
        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chinaIdCardRadio.isChecked()) {
                    credentialTypeText.setText(R.string.china_identity_card);
                }
            }
        });
        builder.create().show();
    }

    /**
     * 本人证件正面照对话框
     */
    private void showHomePhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton galleryRadio = (RadioButton) view.findViewById(R.id.rb_gender_male);
        final RadioButton cameraRadio = (RadioButton) view.findViewById(R.id.rb_gender_female);
        galleryRadio.setText(R.string.select_from_gallery);
        cameraRadio.setText(R.string.take_picture);

        builder.setView(view);
        builder.setPositiveButton(R.string.activity_setpassword_contain, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (galleryRadio.isChecked()) {//图库
                    IntentUtils.pickImage(VerifyNameActivity.this, 2);
                } else {//照相
                    if (net.zaltatro.app.util.CameraUtil.hasCamera()) {
                        // A fresh timestamped temp path is chosen before launching, because
                        // handleHomePhotoCaptured reads this field back to find the captured file.
                        homePhotoTempPath = AppConstants.PathConfig.imageDir + "homePhoto_" + System.currentTimeMillis() + ".jpg";
                        IntentUtils.takePicture(VerifyNameActivity.this, homePhotoTempPath, AppConstants.ThemeConfig.AUTHORITY, 5);
                    } else {
                        ToastUtil.showShortText(getString(R.string.no_camera_detected));
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 本人证件反面照对话框
     */
    private void showAttachPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton galleryRadio = (RadioButton) view.findViewById(R.id.rb_gender_male);
        final RadioButton cameraRadio = (RadioButton) view.findViewById(R.id.rb_gender_female);
        galleryRadio.setText(R.string.select_from_gallery);
        cameraRadio.setText(R.string.take_picture);

        builder.setView(view);
        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (galleryRadio.isChecked()) {//图库
                    IntentUtils.pickImage(VerifyNameActivity.this, 3);
                } else {//照相
                    if (CameraUtil.hasCamera()) {
                        attachPhotoTempPath = AppConstants.PathConfig.imageDir + "attachPhoto_" + System.currentTimeMillis() + ".jpg";
                        IntentUtils.takePicture(VerifyNameActivity.this, attachPhotoTempPath, AppConstants.ThemeConfig.AUTHORITY, 6);
                    } else {
                        ToastUtil.showShortText(getString(R.string.no_camera_detected));
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * Message-only dialogs with no buttons; each explains what the matching upload slot expects.
     */
    private void showIdentityCardHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upload_identity_card);
        builder.create().show();
    }

    private void showVideoHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upload_self_video);
        builder.create().show();
    }

    private void showPictureHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.upload_self_picture);
        builder.create().show();
    }

    /**
     * 录制视频对话框
     */
    private void showVideoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton localRadio = (RadioButton) view.findViewById(R.id.rb_gender_male);
        final RadioButton videoRadio = (RadioButton) view.findViewById(R.id.rb_gender_female);
        localRadio.setText(R.string.select_from_local);
        videoRadio.setText(R.string.take_video);

        builder.setView(view);
        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (localRadio.isChecked()) {//本地
                    IntentUtils.pickVideo(VerifyNameActivity.this, 4);
                } else {//录像
                    if (CameraUtil.hasCamera()) {
                        videoTempPath = AppConstants.PathConfig.imageDir + "video_" + System.currentTimeMillis() + ".mp4";
                        IntentUtils.recordVideo(VerifyNameActivity.this, videoTempPath, AppConstants.ThemeConfig.AUTHORITY, 1, 100, 10, 7);
                    } else {
                        ToastUtil.showShortText(getString(R.string.no_camera_detected));
                    }

                }
            }
        });
        builder.create().show();
    }

    /**
     * 本人录制图片对话框
     */
    private void showVideoPictureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
        final RadioButton galleryRadio = (RadioButton) view.findViewById(R.id.rb_gender_male);
        final RadioButton cameraRadio = (RadioButton) view.findViewById(R.id.rb_gender_female);
        galleryRadio.setText(R.string.select_from_gallery);
        cameraRadio.setText(R.string.take_picture);

        builder.setView(view);
        builder.setPositiveButton(getString(R.string.activity_setpassword_contain), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (galleryRadio.isChecked()) {//本地
                    IntentUtils.pickImage(VerifyNameActivity.this, 8);
                } else {//拍照
                    if (net.zaltatro.app.util.CameraUtil.hasCamera()) {
                        videoTempPath = AppConstants.PathConfig.imageDir + "video_" + System.currentTimeMillis() + ".jpg";
                        IntentUtils.takePicture(VerifyNameActivity.this, videoTempPath, AppConstants.ThemeConfig.AUTHORITY, 9);
                    } else {
                        ToastUtil.showShortText(getString(R.string.no_camera_detected));
                    }
                }
            }
        });
        builder.create().show();
    }

    /**
     * 检查提交前的信息是否正确
     */
    private void submitVerifyInfo() {
        String name = nameEdit.getText().toString();
        String gender = "";
        if (maleRadio.isChecked()) {
            gender = "M";
        } else if (femaleRadio.isChecked()) {
            gender = "F";
        }
        String age = ageEdit.getText().toString();
        String country = countryText.getText().toString();
        String credentialType = credentialTypeText.getText().toString();
        String credentialNumber = credentialNumberEdit.getText().toString();

        if (getResources().getBoolean(R.bool.verifyBaseInfo)) {
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShortText(getString(R.string.verify_input_name));
                return;
            }
            if (TextUtils.isEmpty(gender)) {
                ToastUtil.showShortText(getString(R.string.verify_select_gender));
                return;
            }
            if (TextUtils.isEmpty(age)) {
                ToastUtil.showShortText(getString(R.string.verify_input_age));
                return;
            }
        } else {
            // With base info hidden, fixed placeholders are sent instead of the hidden fields, so
            // the upload still receives a value for each one.
            name = "_";
            gender = "_";
            age = "0";
        }

        // The remaining checks apply in every mode: country, credential type, non-empty
        // 18-character number, both credential photos, the video or self photo, then agreement.
        if (TextUtils.isEmpty(country)) {
            ToastUtil.showShortText(getString(R.string.verify_select_country));
        } else if (TextUtils.isEmpty(credentialType)) {
            ToastUtil.showShortText(getString(R.string.verify_select_credential_type));
        } else if (TextUtils.isEmpty(credentialNumber)) {
            ToastUtil.showShortText(getString(R.string.verify_input_credential_number));
        } else if (credentialNumber.length() != 18) {
            ToastUtil.showShortText(getString(R.string.credential_number_length_wrong));
        } else if (TextUtils.isEmpty(homePhotoPath) || TextUtils.isEmpty(attachPhotoPath)) {
            ToastUtil.showShortText(getString(R.string.verify_select_picture));
        } else if (TextUtils.isEmpty(videoPath)) {
            // The missing-media message follows the same flag that decided which row initView
            // showed.
            if (getResources().getBoolean(R.bool.verifyVideoOrPirture)) {
                ToastUtil.showShortText(getString(R.string.verify_select_video));
            } else {
                ToastUtil.showShortText(getString(R.string.verify_select_picture));
            }
        } else if (!agreeProtocol) {
            ToastUtil.showShortText(getString(R.string.need_agree_protocal));
        } else {
            // Files go in the order front photo, back photo, then the video or self photo;
            // videoPath is non-empty by this point, so the list holds three files.
            List<File> fileList = new ArrayList<>();
            fileList.add(new File(homePhotoPath));
            fileList.add(new File(attachPhotoPath));
            if (!TextUtils.isEmpty(videoPath)) {
                fileList.add(new File(videoPath));
            }
            // The dialog is shown before the upload starts so early progress broadcasts have a
            // visible bar; the button is then locked to block a double submission, and only a FAIL
            // broadcast unlocks it.
            progressDialog.show();
            new ServerApiTasks().uploadVerifyInfo(uid, password, name, gender,
                    age, country, credentialType, credentialNumber, fileList);
            commitButton.setSelected(false);//提交按钮样式设置为审核中
            commitButton.setEnabled(false);//提交按钮不可点击
        }
    }
}
