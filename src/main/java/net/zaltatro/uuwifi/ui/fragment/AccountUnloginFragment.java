/*
 * Signed-out panel that opens LoginActivity when tapped; the parent account fragment adds it to
 * its signed-out slot and decides when that slot is visible.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.binding.FragmentAccountUnloginBinding;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

public class AccountUnloginFragment extends BaseFragment implements View.OnClickListener {

    private FragmentAccountUnloginBinding binding = null;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_unlogin, container, false);
        binding = DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        // The listener is set on contentLayout, and onClick starts LoginActivity only for the id
        // ll_unlogin; any other id does nothing.
        binding.contentLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_unlogin: startActivity(new Intent(getContext(), LoginActivity.class)); break;
        }
    }
}
