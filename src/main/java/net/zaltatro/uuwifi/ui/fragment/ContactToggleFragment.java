/*
 * Hosts two contact lists in one container, a corporate list and the phone ContactFragment, and
 * switches between them with a pair of toggle texts in the title bar. initData adds or recovers
 * both children under fixed tags and shows the corporate one first. onClick restyles the toggles
 * and calls switchFragment, which reads rightSelected before onClick flips it. The title icon
 * mirrors SIP registration through a local broadcast registered in initData and removed in
 * onDestroyView.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.ui.MainActivity;

import org.xutils.x;

public class ContactToggleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These fields are filled by the xUtils injector in createView, so they are null before it
     * runs.
     */
    @org.xutils.view.annotation.ViewInject(R.id.view_status)
    private View statusBarView;
    @org.xutils.view.annotation.ViewInject(R.id.iv_left)
    private ImageView menuIcon;
    @org.xutils.view.annotation.ViewInject(R.id.tv_toggle_left)
    private TextView leftToggle;
    @org.xutils.view.annotation.ViewInject(R.id.tv_toggle_right)
    private TextView rightToggle;

    private FragmentManager fragmentManager;
    private ContactFragment phoneFragment;
    private ContactCorporateFragment corporateFragment;

    /**
     * false means the left (corporate) toggle is highlighted, which matches the styling applied in
     * initView.
     */
    private boolean rightSelected = false;

    private BroadcastReceiver sipStateReceiver = new SipStateReceiver();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_frame, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    protected void initView() {
        if (!AppUtil.getAppContext().getResources().getBoolean(R.bool.showStatusBar)) {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
            statusBarView.setLayoutParams(mParams);

        }
        // The initial styling marks the left, corporate toggle as active, matching the corporate
        // child that initData shows.
        menuIcon.setImageResource(R.drawable.selector_bar_icon_sip_selected);
        leftToggle.setText(R.string.corporate_contact);
        leftToggle.setTextColor(getResources().getColor(R.color.colorTitleColor));
        leftToggle.setBackgroundResource(R.drawable.bg_toggle_left_solid);
        rightToggle.setText(R.string.phone_contact);
        rightToggle.setTextColor(getResources().getColor(R.color.colorWhite));
        rightToggle.setBackgroundResource(R.drawable.bg_toggle_right);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both child fragments are created once here, or taken back after recreation, and every
        // switch reuses these instances.
        fragmentManager = getChildFragmentManager();
        // findFragmentByTag returns null on first creation, so each missing child is added to the
        // fl container in the same transaction that shows corporate and hides phone.
        phoneFragment = (ContactFragment) fragmentManager.findFragmentByTag("phone");
        corporateFragment = (ContactCorporateFragment) fragmentManager.findFragmentByTag("corporate");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (corporateFragment == null) {
            corporateFragment = new ContactCorporateFragment();
            transaction.add(R.id.fl, corporateFragment, "corporate");
        }
        if (phoneFragment == null) {
            phoneFragment = new ContactFragment();
            transaction.add(R.id.fl, phoneFragment, "phone");
        }
        // commitAllowingStateLoss lets this run even after the state is saved, at the cost of the
        // change not being kept in that saved state.
        transaction.show(corporateFragment).hide(phoneFragment).commitAllowingStateLoss();

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sipStateReceiver, IntentUtils.createIntentFilter("ACTION_SIP_REGISTER_STATE"));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on show: the icon is selected when the user is logged in and SIP-registered.
        if (!hidden) {
            if (AppUtils.isLoggedIn() && AppUtils.isSipRegistered()) {
                menuIcon.setSelected(true);
            } else {
                menuIcon.setSelected(false);
            }
        }
    }

    @Override
    public void initListener() {
        leftToggle.setOnClickListener(this);
        rightToggle.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sipStateReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sipStateReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                ((MainActivity) getActivity()).toggleSipStatePopup();
                break;
            case R.id.tv_toggle_left:
                // A tap on the toggle that is already active does nothing.
                if (rightSelected) {
                    leftToggle.setTextColor(android.support.v4.app.ActivityCompat.getColor(getActivity(), R.color.colorTitleColor));
                    leftToggle.setBackgroundResource(R.drawable.bg_toggle_left_solid);
                    rightToggle.setTextColor(Color.WHITE);
                    rightToggle.setBackgroundResource(R.drawable.bg_toggle_right);
                    // switchFragment runs before the flag flips and reads its old value. Tapping
                    // left while right is active sees true, shows corporate, then sets the flag to
                    // false.
                    switchFragment();
                    rightSelected = false;
                }
                break;
            case R.id.tv_toggle_right:
                if (!rightSelected) {
                    leftToggle.setTextColor(Color.WHITE);
                    leftToggle.setBackgroundResource(R.drawable.bg_toggle_left);
                    rightToggle.setTextColor(android.support.v4.app.ActivityCompat.getColor(getActivity(), R.color.colorTitleColor));
                    rightToggle.setBackgroundResource(R.drawable.bg_toggle_right_solid);
                    switchFragment();
                    rightSelected = true;
                }
                break;
        }
    }

    /**
     * Uses rightSelected as it was before the tap: true shows corporate, false shows phone. Hiding
     * both and showing one are separate commits; the first uses commit and the second
     * commitAllowingStateLoss.
     */
    private void switchFragment() {
        fragmentManager.beginTransaction().hide(corporateFragment).hide(phoneFragment).commit();

        if (rightSelected) {
            fragmentManager.beginTransaction().show(corporateFragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(phoneFragment).commitAllowingStateLoss();
        }
    }

    private class SipStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_SIP_REGISTER_STATE":
                    updateSipState();
                    break;
            }
        }
    }

    private void updateSipState() {
        if (isAdded()) {
            // The icon is selected only when getSipState() returns 1.
            if (SipHelper.get().getSipState() == 1) {
                menuIcon.setSelected(true);
            } else {
                menuIcon.setSelected(false);
            }
        }
    }
}
