/*
 * Lists a contact's phone numbers as rows stacked into infoLayout, each with a type label, the
 * number and a dial button, separated by dividers. initData reads the ContactBean from the
 * arguments and adds the rows. Tapping dial checks login and then SIP registration before opening
 * the call screen with the prefixed number and the contact's name.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.binding.FragmentContactDetailInfoBinding;

public class ContactInfoFragment extends BaseFragment {

    private ContactBean contact;
    private FragmentContactDetailInfoBinding binding;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_contact_detail_info, container, false);
        binding = DataBindingUtil.bind(contentView);
        return contentView;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("contact_info")) {
            contact = (ContactBean) bundle.getSerializable("contact_info");
        }

        // With no contact nothing is added and the layout keeps only what it was inflated with.
        if (contact != null) {

            List<String> phones = contact.getPhones();
            if (phones != null) {
                // Empty or null entries are skipped; each kept number is preceded by a divider
                // made with 15.0F, and one made with -1.0F follows the last.
                for (String mobile : phones) {
                    if (!TextUtils.isEmpty(mobile)) {
                        binding.infoLayout.addView(AppUtils.createDividerView(getActivity(), 15.0F));
                        binding.infoLayout.addView(createDetailItem(mobile));
                    }
                }
            }

            binding.infoLayout.addView(AppUtils.createDividerView(getActivity(), -1.0F));
        }

    }

    @Override
    public void initListener() {

    }

    private View createDetailItem(String mobile) {

        // Inflated against infoLayout without attaching, so the row gets that parent's layout
        // params and initData attaches it with addView.
        View contactDetailItem = LayoutInflater.from(getActivity())
                .inflate(R.layout.item_contact_detail_info, binding.infoLayout, false);

        TextView typeView = (TextView) contactDetailItem.findViewById(R.id.tv_type);
        TextView mobileView = (TextView) contactDetailItem.findViewById(R.id.tv_mobile);
        ImageView msgButton = (ImageView) contactDetailItem.findViewById(R.id.iv_msg);
        ImageView dialerButton = (ImageView) contactDetailItem.findViewById(R.id.iv_dialer);

        // Numbers exactly 11 characters long get the cellphone label, any other length the generic
        // one; for example an 11-digit number versus an 8-digit one.
        String type = mobile.length() == 11 ? getString(R.string.cellphone_number) : getString(R.string.number);

        typeView.setText(type);
        mobileView.setText(mobile);


        // Each row gets its own listener holding that row's number.
        dialerButton.setOnClickListener(new ContactActionListener(mobile));

        return contactDetailItem;
    }


    /**
     * An inner class, so it reads the fragment's contact and activity when clicked.
     */
    private class ContactActionListener implements View.OnClickListener {

        String mobile;


        public ContactActionListener(String mobile) {
            this.mobile = mobile;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_msg:
                    ToastUtil.showShortText(mobile + " MSG");
                    break;
                case R.id.iv_dialer: {

                    // Login is checked before SIP registration; either failure leaves the switch
                    // without dialling.
                    if (!AppUtils.isLoggedIn()) {
                        AppUtils.openLoginActivity(getActivity());
                        break;
                    }

                    if (!AppUtils.isSipRegistered()) {
                        ToastUtil.showShortText(getString(R.string.sip_register_fail_please_wait));
                        break;
                    }

                    // Dials prefixCodeA followed by the number and passes the contact's name for
                    // display.
                    AppUtils.openCallActivity(getActivity(), "call_out",
                            ApiConstants.CodePrefixes.prefixCodeA + mobile, contact.getName());
                }
                break;
                default:
                    break;
            }
        }
    }
}
