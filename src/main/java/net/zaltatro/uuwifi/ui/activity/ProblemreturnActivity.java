/*
 * Feedback screen where the user types a message. Submitting sends it together with the app log
 * through ServerApiTasks and shows a loading dialog. FeedbackReceiver gets the success or failure
 * broadcast, dismisses the loading dialog and shows the outcome. Confirming the success dialog (id
 * 1000) closes the screen, as do the back button and a left fling.
 */
package net.zaltatro.uuwifi.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.InputUtils;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class ProblemreturnActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView titleText;
	@ViewInject(R.id.iv_left)
	private ImageView backButton;

	@ViewInject(R.id.et_activity_problem_content)
	EditText feedbackInput;

	@ViewInject(R.id.bt_activity_problem_contain)
	Button submitButton;
	private BroadcastReceiver receiver = new FeedbackReceiver();

	@Override
	protected void initParams(Bundle params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.colorTitleColor));
		}
		setContentView(R.layout.activity_problemreturn);


		// Fills the @ViewInject fields, so initView and initListener need this to have run first.
		x.view().inject(ProblemreturnActivity.this);
	}

	@Override
	protected void initView() {
		backButton.setImageResource(R.drawable.icon_common_back);
		titleText.setText(this.getString(R.string.activity_activity_problem_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData(Bundle params) {
		// Registered for the two outcome broadcasts, and onDestroy unregisters the same receiver.
		LocalBroadcastManager.getInstance(ProblemreturnActivity.this).registerReceiver(receiver,
						IntentUtils.createIntentFilter("ACTION_FEEDBACK_FAIL", "ACTION_FEEDBACK_SUCCESS"));
		InputUtils.limitInput(feedbackInput, 2);
	}

	@Override
	protected void initListener() {
		backButton.setOnClickListener(ProblemreturnActivity.this);
		submitButton.setOnClickListener(ProblemreturnActivity.this);
	}

	@Override
	protected void onLeftFling() {
		super.onLeftFling();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_activity_problem_contain:  //点击提交反馈
				submitFeedback();
				break;
			case R.id.iv_left:
				finish();
				break;
			default:
				break;
		}
	}

	/**在对话框点击确定后的回调
	 * @param which 对话框id
	 */
	@Override
	public void onPositiveClick(int which) {
		// 1000 is the id onFeedbackSuccess gives its dialog, so only the success dialog closes the
		// screen.
		if (which == 1000) { //反馈成功，关闭界面
			finish();
		}
	}

	@Override
	public void onNegativeClick(int which) {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null) {
			LocalBroadcastManager.getInstance(ProblemreturnActivity.this).unregisterReceiver(receiver);
		}
	}

	//下面是单击后调用方法
	public void submitFeedback(){
		// Text is trimmed first, so input of only spaces is treated as empty and nothing is sent.
		String content = feedbackInput.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			ToastUtil.showShortText(this.getString(R.string.feedback_empty));
		} else {
			LoadingDialog.getInstance().show();
			String phoneNum = Preferences.getString("phonenum", "");
			// The sent text is the app suffix, then "_feedback_", then the user's words.
			String msg = AppUtil.getAppSuffix() + "_feedback_" + content;

			// The feedback text and the app log upload are two separate requests with the same
			// phone number, tag "AF" and message.
			new ServerApiTasks().submitFeedback(phoneNum, "AF", msg);
			new ServerApiTasks().uploadLog(phoneNum, "AF", msg, AppUtil.getCommonDir(),AppUtils.getLogFilePath(EnumTypes.LogType.LoG_APP), "feedback log");
		}
	}

	//反馈提交成功，提示后关闭界面
	private void onFeedbackSuccess(Intent intent) {
		// The loading dialog shown in submitFeedback is closed on both the success and the failure
		// path.
		LoadingDialog.getInstance().dismiss();
		String msg = this.getString(R.string.feedback_success);
		TipDialog.getInstance().showOneButton(msg,1000,"");
	}

	//服务器操作失败，提示
	private void onFeedbackFail(Intent intent) {
		LoadingDialog.getInstance().dismiss();
		String msg = null;
		// The server's message is shown when present, and a generic failure text is used
		// otherwise.
		if (IntentUtils.hasExtras(intent, "KEY_FEEDBACK")) {
			msg = intent.getStringExtra("KEY_FEEDBACK");
		}
		if (TextUtils.isEmpty(msg)) {
			msg = this.getString(R.string.feedback_fail);
		}
		TipDialog.getInstance().showConfirm(msg,"");
	}

	private class FeedbackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case "ACTION_FEEDBACK_FAIL":
					onFeedbackFail(intent);
					break;
				case "ACTION_FEEDBACK_SUCCESS":
					onFeedbackSuccess(intent);
					break;
				default:
					break;
			}
		}
	}
}
