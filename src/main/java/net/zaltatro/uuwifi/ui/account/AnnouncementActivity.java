/*
 * Hosts an AnnounceFragment under a title bar with a back button. The fragment is added once and
 * reused from the fragment manager after the activity is recreated.
 */
package net.zaltatro.uuwifi.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ui.fragment.AnnounceFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnouncementActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    private ImageView backButton;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    private AnnounceFragment announceFragment;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Android5.0以上设置状态栏颜色
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_announcement);
        // Must follow setContentView so the annotated views exist.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(getString(R.string.announcement));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On recreation the fragment manager has already restored the fragment into
        // R.id.fl_announce, so it is looked up instead of being added a second time.
        if (savedInstanceState != null) {
            announceFragment = (AnnounceFragment) getSupportFragmentManager().findFragmentById(R.id.fl_announce);
            return;
        }
        announceFragment = new AnnounceFragment();
        // commitAllowingStateLoss does not throw if the state was already saved, but the add can
        // then be lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_announce, announceFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onLeftFling() {
        // A left fling closes the screen like the back button.
        super.onLeftFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }


}
