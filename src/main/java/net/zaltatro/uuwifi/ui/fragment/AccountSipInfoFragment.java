/*
 * Child fragment that the account tab places in its info slot when containPhone is set; it creates
 * no view of its own, and its setup hooks do nothing.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zaltatro.app.base.BaseFragment;

public class AccountSipInfoFragment extends BaseFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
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
