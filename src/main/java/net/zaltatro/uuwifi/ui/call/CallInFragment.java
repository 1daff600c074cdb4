/*
 * Incoming-call panel inside CallActivity, which lets the user answer or reject the call and shows
 * who is calling. The number and display name come from the host activity. When no name was given,
 * a background task looks it up, first in corporate contacts if the build enables them and then in
 * the device contacts. When the lookup finishes, it posts message 1000 to a handler on the main
 * thread, which redraws the name and avatar if the fragment is still added. Answering asks
 * CallActivity to switch to the outgoing-call view, and rejecting ends the call and closes the
 * activity.
 */
package net.zaltatro.uuwifi.ui.call;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.util.DigitUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.binding.FragmentCallInBinding;
import net.zaltatro.uuwifi.contact.CorporateContactDao;

/**
 * 接听电话
 */

public class CallInFragment extends BaseFragment implements View.OnClickListener {


    private String phone;
    /**
     * Written by the lookup thread and read on the main thread after the handler message arrives.
     */
    private String contactName;
    private FragmentCallInBinding binding;

    /**
     * Created with the fragment on the main thread; it holds only a weak reference, so a pending
     * message does not keep a discarded fragment alive.
     */
    private CallInHandler handler = new CallInHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_call_in, container, false);
        // The binding is only set here, so initData and initListener need the view to be created
        // first.
        binding = (FragmentCallInBinding) DataBindingUtil.bind(fragmentView);

        return fragmentView;
    }

    @Override
    protected void initView() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both values depend on the host being CallActivity; the phone has already had its prefix
        // removed there.
        phone = ((CallActivity) getActivity()).getPhone();
        contactName = ((CallActivity) getActivity()).getDisplayName();
        binding.phoneText.setText(phone);
        if (TextUtils.isEmpty(contactName)) {
            // Without a display name the number is shown at once and the name is filled in later
            // by the background lookup.
            loadContactName();
        } else {
            updateContactView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops a pending refresh so it cannot touch the binding after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initListener() {
        binding.answerButton.setOnClickListener(this);
        binding.rejectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reject:
                rejectCall();
                break;
            case R.id.tv_answer:
                answerCall();
                break;
            default:
                break;
        }
    }

    private void rejectCall() {
        // Ends the call through SipHelper and closes the whole call screen, not just this panel.
        SipHelper.get().terminateCall();
        getActivity().finish();
    }

    private void answerCall() {
        SipHelper.get().acceptCall();
        ((CallActivity) getActivity()).showFragment("call_out");
    }

    private void updateContactView() {
        // A name that is not purely digits gets a letter avatar with its first character. A
        // numeric or empty name keeps the default image.
        if (!TextUtils.isEmpty(contactName) && !StringUtil.isNumeric(contactName)) {
            binding.avatar.setVisibility(View.GONE);
            binding.avatarText.setVisibility(View.VISIBLE);
            binding.avatarText.setText(String.valueOf(contactName.charAt(0)));
            // nextFloat() is below 1, so the index stays in range: with 5 theme colors, 0.97 × 5 =
            // 4.85 truncates to 4. The color is random on each call, not tied to the contact.
            int index = (int) (new Random().nextFloat() * AppConstants.ThemeConfig.themeColors.length);
            binding.avatarText.setBackground(AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[index]));
        } else {
            binding.avatar.setVisibility(View.VISIBLE);
            binding.avatarText.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(contactName)) {
            binding.nameText.setText(contactName);
        } else {
            binding.nameText.setText(getString(R.string.unknown_contact));
        }
    }

    /**
     * The corporate-contacts flag is read on the calling thread and captured, so the worker thread
     * does not need the fragment's resources.
     */
    private void loadContactName() {
        final boolean hasCorporateContact = getResources().getBoolean(R.bool.hasCorporateContact);
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(contactName)) {
                    if (hasCorporateContact) {
                        CorporateContactDao corporateContactDao = new CorporateContactDao();
                        // The first corporate match by phone wins; a null or empty result leaves
                        // the name empty for the next lookup.
                        List<CorporateContactBean> corporateContacts = corporateContactDao.findContactsByPhone(phone);
                        if (corporateContacts != null && corporateContacts.size() > 0) {
                            contactName = corporateContacts.get(0).getName();
                        }
                    }
                }

                // The device-contacts search runs only while no name is found and the number has
                // at least 8 characters, so a 4-digit extension skips it.
                if (TextUtils.isEmpty(contactName) && phone.length() >= 8) {
                    List<ContactBean> contacts = AppServices.getContactProvider().searchContactsByNumberOrName(phone);
                    if (contacts != null && contacts.size() > 0) {
                        contactName = contacts.get(0).getName();
                    }
                }
                // The message is sent even when nothing was found, so the view then shows the
                // unknown-contact text.
                handler.sendEmptyMessage(1000);
            }
        });
    }

    private void refreshContact() {
        // A lookup that ends after the fragment was removed updates nothing.
        if (isAdded()) {
            updateContactView();
        }
    }

    private static class CallInHandler extends Handler {

        private final WeakReference<CallInFragment> fragmentRef;

        public CallInHandler(CallInFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);

        }

        @Override
        public void handleMessage(Message msg) {
            // A null reference means the fragment was collected and the message is dropped; only
            // code 1000 is acted on.
            CallInFragment inFragment = fragmentRef.get();
            if (inFragment != null) {
                switch (msg.what) {
                    case 1000:
                        inFragment.refreshContact();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
