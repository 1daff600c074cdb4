package net.zaltatro.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类
 * The view comes from createView, or from initView(LayoutInflater, ViewGroup, Bundle) when
 * createView gives none; a subclass may instead override onCreateView itself. Once the view exists
 * (onViewCreated) the other hooks run once each, in this order: initView(), initPresent(),
 * initData, viewBusiness, initListener(), viewListener(). The two names of each step are the two
 * namings the subclasses use; every hook is empty here, so a subclass overrides only the ones it
 * needs. A fragment whose onCreateView returns null has no view, and none of these hooks run.
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        return view != null ? view : initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views first, then data that may fill them, then listeners that may call into both.
        initView();
        initPresent();
        initData(savedInstanceState);
        viewBusiness(savedInstanceState);
        initListener();
        viewListener();
    }

    /**
     * 创建界面
     *
     * @return the fragment's root view, or null to fall back to
     * {@link #initView(LayoutInflater, ViewGroup, Bundle)}
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * 创建界面（另一命名）
     * Used only when {@link #createView} returns null.
     *
     * @return the fragment's root view, or null for a fragment without a view
     */
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * 初始化界面
     *
     * @see #onViewCreated(View, Bundle)
     */
    protected void initView() {
    }

    /**
     * 初始化界面（另一命名），紧接 {@link #initView()} 执行
     */
    protected void initPresent() {
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState the state given to onViewCreated, null on a first start
     */
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * 初始化数据（另一命名），紧接 {@link #initData(Bundle)} 执行
     */
    public void viewBusiness(Bundle savedInstanceState) {
    }

    /**
     * 初始化监听器
     */
    public void initListener() {
    }

    /**
     * 初始化监听器（另一命名），紧接 {@link #initListener()} 执行
     */
    public void viewListener() {
    }

    /**
     * 提示框按钮点击
     * Does nothing here; subclasses override it and call super. Nothing calls it yet: TipDialog
     * reports to its listener, which is the resumed BaseActivity, and that only logs.
     *
     * @param code the request code the dialog was shown with
     */
    public void onTipDialogClick(int code) {
    }

    /**
     * 获取宿主Activity
     *
     * @return the same as getActivity(): null while the fragment is not attached
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
