/*
 * Inflates and binds the message page layout while leaving the view, data and listener hooks
 * empty, so the page shows only what the layout itself defines.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.binding.FragmentContactDetailMsgBinding;

public class ContactMsgFragment extends BaseFragment {

    private FragmentContactDetailMsgBinding binding;

    /**
     * Inflates without attaching; the caller attaches the returned view.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_contact_detail_msg, container, false);
        binding = DataBindingUtil.bind(contentView);
        return contentView;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {

    }


}
