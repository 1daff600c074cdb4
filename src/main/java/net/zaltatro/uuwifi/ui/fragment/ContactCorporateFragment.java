package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.view.SearchView;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.listener.ViewMode;
import net.zaltatro.uuwifi.contact.CorporateContactDao;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.ui.contact.CorporateContactDetailActivity;
import net.zaltatro.uuwifi.ui.contact.DeptContactActivity;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The corporate contact fragment.
 * 公司联系人Fragment
 */
public class ContactCorporateFragment extends BaseFragment implements TextWatcher
        , View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * One receiver instance is kept for the fragment's life so that the instance registered in
     * initData is the same one unregistered in onDestroyView.
     */
    private BroadcastReceiver receiver = new ContactActionReceiver();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_contact_corporate, container, false);
        // The @ViewInject fields stay null until this injection runs, and initData and
        // initListener dereference them, so this must come before either.
        x.view().inject(this, contentView);
        return contentView;
    }

    @Override
    protected void initView() {
        // Login state decides whether the contact list or the login prompt is visible. The two are
        // never shown together.
        if (AppUtils.isLoggedIn()) {
            //Show contacts layout, hide not logged in layout.
            //显示联系人布局, 隐藏没有登录布局.
            corporateListView.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
        } else {
            //Hide contacts layout, show not logged in layout.
            //隐藏联系人布局, 显示没有登录布局.
            corporateListView.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both adapters wrap deptList and matchList by reference, so every later change to those lists
     * must be followed by notifyDataSetChanged to reach the list views. The receiver is registered
     * before the first repository load, so a sync result that arrives afterwards still refreshes
     * the list.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //Get contact repository object.
        //联系人储存库对象
        contactRepository = new CorporateContactDao();
        //Get contact presenter object.
        //联系人控制对象
        contactPresenter = new ServerApiTasks();

        //Initialization dept data adapter
        //初始化部门数据适配器
        deptAdapter = new DeptAdapter(getContext(), R.layout.item_corporate_dept, deptList);
        //Set dept data adapter to corporate contacts list view.
        //设置部门数据适配器到公司联系人列表视图
        corporateListView.setAdapter(deptAdapter);
        //Initialize contact data adapter.
        //初始化联系人数据适配器
        matchAdapter = new DeptContactAdapter(getContext(), R.layout.item_dept_contact, matchList);
        //Set contact adapter to match corporate contacts.
        //设置联系人适配器到匹配的公司联系人
        matchListView.setAdapter(matchAdapter);
        //Registered broadcast receiver to listening corporate contact action result.
        //注册广播接收器监听联系人动作结果
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                IntentUtils.createIntentFilter("ACTION_CORPORATE_CONTACT_SUCCESS",
                "ACTION_CORPORATE_CONTACT_FAIL", "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGOUT_SUCCESS", "ACTION_LOGOUT_FAIL"));

        //Get dept list from the repository.
        //从储存库获取部门列表
        deptList.clear();
        deptList.addAll(contactRepository.getDeptList());
        //Update dept list view.
        //更新部门列表视图
        deptAdapter.notifyDataSetChanged();
        //Update search view (edit text) hint info according to contact record count.
        //根据联系人记录数更新搜索视图(编辑框)提示信息
        updateSearchHint();
    }

    @Override
    public void onResume() {
        // Clearing the search text here fires afterTextChanged through the watcher bound in
        // initListener. Its empty branch switches back to NORMAL mode, so returning to this
        // screen always shows the department list rather than stale matches.
        super.onResume();
        //Reset editor text for search edit text
        //重置搜索框编辑内容(Empty)
        searchView.getEtSearch().setText("");
    }

    @Override
    public void initListener() {
        //Bind list view item click action.
        //绑定列表项Item点击动作
        corporateListView.setOnItemClickListener(this);
        matchListView.setOnItemClickListener(this);
        //Bind not logged in layout click action.
        //绑定没有登录项点击动作
        logoutLayout.setOnClickListener(this);
        //Bind list data list action for search edit text.
        //绑定列表数据监听动作到搜索内容编辑框
        searchView.getEtSearch().addTextChangedListener(this);
        //Bind refresh layout listener for list view.
        //绑定列表视图刷新监听
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Destroy broadcast receiver.
        //销毁广播监听器
        if (receiver != null) {
            // This pairs with the registration in initData, so no broadcast reaches this
            // fragment's views after they are destroyed.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //Send request action to load corporate contact.
        //发送加载公司联系人请求
        contactPresenter.syncCorporateContacts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both list views share this listener, and the adapter type tells which list was clicked:
        // a department row opens its contact list, and a match row opens contact details.
        if (parent.getAdapter() instanceof DeptAdapter) {
            //Get dept adapter from list view which is clicked.
            //从列表视图获取被点击的部门适配器
            DeptAdapter adapter = (DeptAdapter) parent.getAdapter();

            //Get corporate contact which was clicked
            //获取被点击的公司联系人
            CorporateContactBean bean = adapter.getItem(position);
            // If getItem returns null, an error toast is shown instead of starting an activity
            // with missing data.
            if (bean == null) {
                //The item is null. It is error.
                //显示条目为空,错误
                ToastUtil.showShortText(getString(R.string.app_error));
            } else {
                //Jump to department contact activity.
                //跳转到部门联系人页面
                Intent deptContactIntent = new Intent(getActivity(), DeptContactActivity.class);
                // Only the department name is passed on, not the bean.
                deptContactIntent.putExtra("EXTRA_CORPORATE_DEPT", bean.getDept());
                startActivity(deptContactIntent);
            }
        } else if (parent.getAdapter() instanceof DeptContactAdapter) {
            //Get dept contact adapter from list view which is clicked.
            //从列表视图获取被点击的部门联系人适配器
            DeptContactAdapter adapter = (DeptContactAdapter) parent.getAdapter();

            //Get department contact which was clicked
            //获取被点击的部门联系人
            CorporateContactBean bean = adapter.getItem(position);
            if (bean == null) {
                //The item is null. It is error.
                //显示条目为空,错误
                ToastUtil.showShortText(getString(R.string.app_error));
            } else {
                //Jump to contact detail activity.
                //跳转到部门联系人详情页面
                Intent contactDetailIntent = new Intent(getActivity(), CorporateContactDetailActivity.class);
                // The whole bean is put into the intent, so CorporateContactBean must remain
                // serialisable or parcelable for this putExtra overload.
                contactDetailIntent.putExtra("EXTRA_CORPORATE_DETAIL", bean);
                startActivity(contactDetailIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the not-logged-in layout opens the login screen. Its ACTION_LOGIN_SUCCESS
            // broadcast then switches this fragment back to the contact list.
            case R.id.ll_account_logout:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        LogWriter.getInstance().debugWithTag("Corporate", "query corporates -> " + s.toString());

        if (s.length() == 0) {
            //If the edit text is empty, set to normal status.
            //如果搜索内容为空，设置到普通状态
            refreshLayout.setEnabled(true);
            updateListState(ViewMode.NORMAL);
        } else {
            //Else the edit text are not empty, set to match status and match data list from corporate contacts.
            //不为空
            refreshLayout.setEnabled(false);
            // Trimming happens only after the emptiness check, so whitespace-only input still
            // enters MATCH mode with an empty matchText.
            String matchText = s.toString().trim();
            //Clear match list and then add the matched item.
            // 清除匹配列表, 将匹配项添加到列表
            matchList.clear();
            // All-digit input searches by digits. Chinese input and every other input search by
            // name, so the last two branches behave the same.
            if (StringUtil.isNumeric(matchText)) {
                //Search corporate contacts by digits.
                //根据字符串中得数字部分去搜索联系人
                matchList.addAll(contactRepository.searchContactsByDigits(matchText));
            } else if (StringUtil.containsChinese(matchText)) {
                //Search corporate contacts by name.
                //根据中文字符串去搜索联系人名字
                matchList.addAll(contactRepository.searchContactsByName(matchText));
            } else {
                matchList.addAll(contactRepository.searchContactsByName(matchText));
            }

            //Update match list state.
            //更新匹配列表状态
            updateListState(ViewMode.MATCH);
            // The full match list is logged only in debug builds; the size is always logged.
            if (AppUtil.isDebug()) {
                LogWriter.getInstance().debugWithTag("Corporate", "query corporates -> " + matchList.toString());
            }
            LogWriter.getInstance().debugWithTag("Corporate", "query corporates size -> " + matchList.size());
        }
    }

    /**
     * Dept adapter for corporate contact dept item.
     * 包含部门条目的公司联系人适配器
     */
    private class DeptAdapter extends ArrayAdapter<CorporateContactBean> {

        private Context context;
        private int resource;
        private List<CorporateContactBean> items;

        /**
         * items is the same list handed to super, so getView's items.get(position) and
         * getItem(position) always agree.
         */
        public DeptAdapter(Context context, int resource, List<CorporateContactBean> items) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = convertView;
            DeptViewHolder holder;
            // A recycled row already carries its holder in the tag, so inflating and findViewById
            // happen only for new rows.
            if (contentView == null) {
                contentView = LayoutInflater.from(context)
                        .inflate(resource, parent, false);
                holder = new DeptViewHolder();
                holder.deptText = (TextView) contentView.findViewById(R.id.tv_dept);
                contentView.setTag(holder);
            } else {
                holder = (DeptViewHolder) contentView.getTag();
            }

            CorporateContactBean contactBean = items.get(position);

            holder.deptText.setText(contactBean.getDept());

            return contentView;

        }

        private class DeptViewHolder {
            private TextView deptText;
        }
    }

    /**
     * Dept contact adapter for corporate contact item.
     * 包含部门联系人条目的公司联系人适配器
     */
    private class DeptContactAdapter extends ArrayAdapter<CorporateContactBean> {

        private Context context;
        private int resourceId;
        private List<CorporateContactBean> items;

        public DeptContactAdapter(Context context, int resource, List<CorporateContactBean> items) {
            super(context, resource, items);
            this.context = context;
            this.resourceId = resource;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = convertView;
            ContactViewHolder holder;
            if (contentView == null) {
                contentView = LayoutInflater.from(context)
                        .inflate(resourceId, parent, false);
                holder = new ContactViewHolder();
                holder.nameText = (TextView) contentView.findViewById(R.id.tv_dept_contact_name);
                holder.avatarText = (TextView) contentView.findViewById(R.id.tv_avatar);
                contentView.setTag(holder);

            } else {
                holder = (ContactViewHolder) contentView.getTag();
            }

            CorporateContactBean contact = items.get(position);
            holder.nameText.setText(contact.getName());
            // The first character of the name becomes the avatar letter, or blank when there is no
            // name.
            holder.avatarText.setText(TextUtils.isEmpty(contact.getName()) ? "" : String.valueOf(contact.getName().charAt(0)));
            // Rows cycle through three background colours by position. For example, position 4
            // gives index 1 and position 6 gives index 0. themeColors must hold at least three
            // entries.
            int themeIndex = position % 3;
            holder.avatarText.setBackground(AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[themeIndex]));

            return contentView;
        }

        private class ContactViewHolder {
            private TextView nameText;
            private TextView avatarText;
        }
    }

    /**
     * Broadcast receiver to listen corporate contact action result.
     * 广播接收器用来监听公司联系人动作结果
     */
    private class ContactActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A String switch throws on a null action. Only actions in the filter built in
            // initData are delivered here, and the case labels must stay identical to those filter
            // strings, or the event is silently ignored by the default branch.
            switch (intent.getAction()) {
                case "ACTION_CORPORATE_CONTACT_SUCCESS":
                    handleContactSuccess(intent);
                    break;
                case "ACTION_CORPORATE_CONTACT_FAIL":
                    handleContactFailure(intent);
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    showLoggedIn();
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                // A failed logout is treated like a successful one: the contact data is dropped
                // and the login prompt is shown.
                case "ACTION_LOGOUT_FAIL":
                    showLoggedOut();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Update corporate contact list state
     *
     * @param state list state:
     *              1, NORMAL,
     *              2, MATCH,
     */
    private void updateListState(ViewMode state) {
        // emptyText is shared by both modes, and its message is swapped to match the list that is
        // empty.
        if (state == ViewMode.NORMAL) { //List state is normal status.
            matchListView.setVisibility(View.GONE);
            if (!AppUtils.isLoggedIn()) {
                corporateListView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else if (deptList.size() == 0) {
                corporateListView.setVisibility(View.GONE);
                emptyText.setText(R.string.corporate_contact_is_empty);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                corporateListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                deptAdapter.notifyDataSetChanged();
            }
        } else if (state == ViewMode.MATCH) { //List state is match status.
            corporateListView.setVisibility(View.GONE);
            if (matchList.size() == 0) {
                matchListView.setVisibility(View.GONE);
                emptyText.setText(R.string.contact_no_match);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                matchListView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                matchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handle load contact action success result
     *
     * @param intent the intent with success infor
     */
    private void handleContactSuccess(Intent intent) {
        // Broadcasts may arrive while the fragment is detached. Views and getString are touched
        // only when isAdded() is true, and otherwise the result is dropped.
        if (isAdded()) {
            //Stop refresh layout
            //停止刷新布局
            refreshLayout.finishRefresh();

            // The received list serves only as a signal. The departments are rebuilt from the
            // repository, and an absent or empty result leaves the current list and hint
            // untouched.
            if (IntentUtils.hasExtra(intent, "KEY_CORPORATE_CONTACT")) { //Judge the list data in newly.
                @SuppressWarnings("Unchecked") List<CorporateContactBean> contacts =
                        (List<CorporateContactBean>) intent.getSerializableExtra("KEY_CORPORATE_CONTACT");
                //If list data is not null and not empty, clear dept list and get newly dept list.
                //如果列表数据不为空且不为0，清空部门列表并获取最新部门列表
                if (contacts != null && contacts.size() > 0) {
                    deptList.clear();
                    deptList.addAll(contactRepository.getDeptList());
                    //Set list state to NORMAL.
                    //设置列表状态为NORMAL)
                    updateListState(ViewMode.NORMAL);
                    //Update search hint info.
                    //更新搜索提示
                    updateSearchHint();
                }
            }
            // The full contact dump is written only in debug builds.
            if (AppUtil.isDebug()) {
                List<CorporateContactBean> contacts = contactRepository.getAllContacts();
                if (contacts != null) {
                    for (CorporateContactBean contact : contacts) {
                        LogWriter.getInstance().debug("All CorporateContactBean -> " + contact.toString());
                    }
                }
            }
        }
    }

    /**
     * Handle load contact action failure result
     *
     * @param intent the intent with failure info.
     */
    private void handleContactFailure(Intent intent) {
        // On failure the list is still reloaded from the repository, so whatever data is stored
        // locally is shown and the refresh spinner stops.
        if (isAdded()) {
            //Stop refresh layout
            //停止刷新布局
            refreshLayout.finishRefresh();

            //Reload dept list from the repository and update to dept contact list.
            //从储存库重新获取部门列表并更新到部门列表
            deptList.clear();
            deptList.addAll(contactRepository.getDeptList());
            //Update list state to NORMAL
            //更新列表状态为NORMAL(普通状态)
            updateListState(ViewMode.NORMAL);
        }
    }

    /**
     * Update views to show the corporate contacts layout and hide the not logged in layout.
     * 更新视图显示联系人布局并隐藏没有登录布局.
     */
    private void showLoggedIn() {
        if (isAdded()) {
            corporateListView.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Update views to show the not logged in layout and hide the corporate contacts layout.
     * 更新视图显示没有登录布局并隐藏联系人布局.
     */
    private void showLoggedOut() {
        if (isAdded()) {
            // Clearing the list on logout keeps the previous account's departments from
            // reappearing. The empty text is hidden because the login prompt takes its place.
            deptList.clear();
            deptAdapter.notifyDataSetChanged();

            corporateListView.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update search view (edit text) hint info.
     * 更新搜索视图(编辑框)提示信息.
     */
    private void updateSearchHint() {
        // The hint is changed only when the account has contacts, and a zero count leaves the
        // previous hint in place. For example, a count of 25 produces the search hint text, then
        // "25", then the detail title text.
        int recordCount = contactRepository.getContactCountForAccount();
        if (recordCount > 0) {
            String searchHint = getString(R.string.base_search_tv_hint) +
                    recordCount +
                    getString(R.string.activity_contact_detail_title);
            searchView.getEtSearch().setHint(searchHint);
        }
    }

    /**
     * The search edit text data list.
     * 搜索编辑框数据列表
     */
    private List<CorporateContactBean> matchList = new ArrayList<>();
    /**
     * The adapter for search edit text contact data list.
     * 搜索编辑框联系人数据适配器
     */
    private ArrayAdapter<CorporateContactBean> matchAdapter;
    /**
     * The search edit text object.
     * 联系人搜索编辑框对象
     */
    @ViewInject(R.id.view_search)
    private SearchView searchView;
    /**
     * The list view to show the match contacts.
     * 用来显示匹配的公司联系人列表视图
     */
    @ViewInject(R.id.lst_match)
    private ListView matchListView;
    /**
     * 无登录项布局
     */
    @ViewInject(R.id.ll_account_logout)
    private LinearLayout logoutLayout;
    /**
     * The refresh layout of list, we can pull down to refresh data list for this layout.
     * 列表的刷新布局，我们可以通过下拉刷新这个布局的数据列表
     */
    @ViewInject(R.id.srl_contact)
    private SmartRefreshLayout refreshLayout;
    /**
     * The list view for contacts.
     * 用来显示联系人的列表视图
     */
    @ViewInject(R.id.lv_corporate)
    private ListView corporateListView;
    /**
     * 显示列表为空的文本视图
     */
    @ViewInject(R.id.tv_lst_empty)
    private TextView emptyText;
    /**
     * The adapter for corporate contact data list.
     * 联系人数据适配器
     */
    private ArrayAdapter<CorporateContactBean> deptAdapter;
    /**
     * The corporate contact data list.
     * 公司联系人数据列表
     */
    private List<CorporateContactBean> deptList = new ArrayList<>();
    /**
     * The corporate contact repository.
     * 公司联系人储存库
     */
    private CorporateContactDao contactRepository;
    /**
     * The manager to handle corporate contact action.
     * 控制公司联系人动作的管理器
     */
    private ServerApiTasks contactPresenter;
}
