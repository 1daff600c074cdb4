/*
 * Runs a dial screen that shows a paged call-log list and, once digits are typed, a list of
 * matching contacts instead. Each edit of the dialpad digits reaches afterTextChanged, which
 * either restores the call-log page or runs collectMatches on a pool thread. Results come back
 * through MatchHandler and are applied only if the digits still equal the input that was searched.
 * callLogs and matchedContacts are the lists the two adapters hold, so they are refilled in place
 * and then the adapter is notified. Local broadcasts for login, logout, SIP registration and log
 * refresh update the registration icons or reload the log page.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.databinding.DataBindingUtil;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zaltatro.app.AppEnums;
import net.zaltatro.app.AppServices;
import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.adapter.CallLogAdapter2;
import net.zaltatro.uuwifi.adapter.MatchDialerAdapter;
import net.zaltatro.uuwifi.bean.CorporateContactBean;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.binding.FragmentDialerBinding;
import net.zaltatro.uuwifi.contact.CorporateContactDao;
import net.zaltatro.uuwifi.listener.ItemClickListener;
import net.zaltatro.uuwifi.listener.ViewMode;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.contact.ContactDetailActivity;
import net.zaltatro.uuwifi.ui.contact.CorporateContactDetailActivity;

/**
 * sip拨号、呼叫记录界面
 */
public class DialerFragment extends BaseFragment implements TextWatcher, View.OnClickListener, ItemClickListener {

    /**
     * The same list object is handed to CallLogAdapter2 in setupCallLogList, so it must be changed
     * in place rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<CallLog2> callLogs = new ArrayList<>();
    private CallLogAdapter2 callLogAdapter;
    private MatchDialerAdapter contactAdapter;
    /**
     * Handed to MatchDialerAdapter in setupContactList and refilled in place by
     * refreshContactMatches, for the same reason as callLogs.
     */
    private List<ContactBean> matchedContacts = new ArrayList<>();
    /**
     * Holds the latest accepted match result; onMatchResult refills it and copies it into
     * matchedContacts, and it is cleared when the digits become empty.
     */
    private List<ContactBean> allMatches = new ArrayList<>();
    /**
     * Set when a row of the match list is tapped and kept until another match row is tapped;
     * findContactName prefers its name when it has the dialed number.
     */
    private ContactBean matchedContact; // 匹配到的通讯录
    private RecyclerView.OnScrollListener scrollListener = new CallLogScrollListener();
    /**
     * Holds the fragment only through a weak reference, so queued messages do not keep it alive;
     * pending messages are removed in onDestroyView.
     */
    private MatchHandler handler = new MatchHandler(this);
    /**
     * Page number passed to SipHelper.getPageList; it starts at 1 and is only increased by
     * CallLogScrollListener when the list reaches its bottom.
     */
    private int count = 1; // 页面滚动
    /**
     * Created at the end of initData and used by collectMatches for corporate searches.
     */
    private CorporateContactDao corporateContactManager;// 企业通讯录dao
    private FragmentDialerBinding binding;
    private BroadcastReceiver sipEventReceiver = new SipEventReceiver();
    /**
     * The four animations are loaded in initData; showDialpad and hideDialpad play the panel
     * animation and the floating-button animation in opposite directions.
     */
    private Animation showDialpadAnim;
    private Animation hideDialpadAnim;
    private Animation showDialpadFloatBtnAnim;
    private Animation hideDialpadFloatBtnAnim;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialer, container, false);
        // All later view access goes through this binding.
        binding = (FragmentDialerBinding) DataBindingUtil.bind(rootView);
        return rootView;
    }

    @Override
    protected void initView() {
        // 设置statusbar的高度
        if (!AppUtil.getAppContext().getResources().getBoolean(R.bool.showStatusBar)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
            binding.viewStatus.setLayoutParams(layoutParams);
        }
        binding.includeTitle.tvTitle.setText(getResources().getString(R.string.call_log));
        binding.includeTitle.ivRight.setImageResource(R.drawable.selector_bar_icon_sip_selected);
        binding.includeDialerBar.llLeft.setSelected(false);
        binding.includeDialerBar.llRight.setSelected(false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 注册sip事件广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sipEventReceiver,
                IntentUtils.createIntentFilter("ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGOUT_SUCCESS",
                        "ACTION_SIP_REGISTER_STATE",
                        "action_sip_log_refresh"));
        // 加载呼叫记录
        setupCallLogList();
        setupContactList();
        showContentFor(ViewMode.NORMAL);
        // The registration icons are set only when logged in; otherwise they keep their layout
        // state until a login broadcast arrives.
        if (AppUtils.isLoggedIn()) {
            updateRegisterState();
        }
        showDialpadAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show_dialpad);
        hideDialpadAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide_dialpad);
        showDialpadFloatBtnAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show_dialpad_floatbtn);
        hideDialpadFloatBtnAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide_dialpad_floatbtn);
        corporateContactManager = new CorporateContactDao();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the digits fires afterTextChanged with an empty string, which drops matches and
        // reloads the call-log page; the check skips that reload when the field is already empty.
        if (!TextUtils.isEmpty(binding.dialpad.getDigits().getText().toString().trim())) {
            binding.dialpad.getDigits().setText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sipEventReceiver != null) {
            // Unregisters from the same local manager used in initData.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sipEventReceiver);
        }
        if (handler != null) {
            // A null token removes every pending message, so a late match or delete result cannot
            // reach the destroyed view.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initListener() {
        // Both adapters must already exist here, so this relies on setupCallLogList and
        // setupContactList having run in initData.
        callLogAdapter.setListener(this);
        contactAdapter.setListener(this);
        binding.includeTitle.ivRight.setOnClickListener(this);
        binding.ivAction.setOnClickListener(this);
        binding.includeDialerBar.llLeft.setOnClickListener(this);
        binding.includeDialerBar.llRight.setOnClickListener(this);
        binding.includeDialerBar.flCenter.setOnClickListener(this);
        // The fragment itself watches the digits field; afterTextChanged drives the contact
        // search.
        binding.dialpad.getDigits().addTextChangedListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogWriter.getInstance().debugWithTag("Dial", "DialerFragment onHiddenChanged -> " + hidden);
        // When shown again, a visible panel only hides the activity's bottom bar; otherwise
        // showDialpad(false) opens the panel without animation, which also hides the bar, so the
        // panel ends up shown either way.
        if (!hidden && isAdded()) {
            if (binding.statusLayout.isShown()) {
                if (isAdded()) {
                    ((MainActivity) getActivity()).hideNagativeBar();
                }
            } else {
                showDialpad(false);
            }
        }
        // Each time the fragment becomes visible the registration icons are refreshed and any
        // typed digits are cleared.
        if (!hidden) {
            if (AppUtils.isLoggedIn()) {
                updateRegisterState();
            }
            if (!TextUtils.isEmpty(binding.dialpad.getDigits().getText().toString().trim())) {
                binding.dialpad.getDigits().setText("");
            }
        }
    }

    /**
     * 处理点击事件
     * @param v 点击控件
     */
    @Override
    public void onClick(View v) {
        // Every view registered in initListener is routed here by its id.
        switch (v.getId()) {
            case R.id.iv_action:
                showDialpad(true);
                break;
            // The left bar button shows the activity's bottom bar and switches to the tab
            // FragmentsAvailable.SECOND.
            case R.id.ll_left:
                if (isAdded()) {
                    ((MainActivity) getActivity()).showNagativeBar();
                    ((MainActivity) getActivity()).selectTab(FragmentsAvailable.SECOND);
                }
                break;
            // The right bar button closes the dialpad with animation, which also clears the
            // digits.
            case R.id.ll_right:
                hideDialpad(true);
                break;
            case R.id.iv_right:
                if (isAdded()) {
                    ((MainActivity) getActivity()).toggleSipStatePopup();
                }
                break;
            case R.id.fl_center:
                dialCurrentNumber();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialerClick(View view, final int position) {
        // Login is checked first, then SIP registration; only when both pass is the entry at
        // position dialed, with prefixCodeA put before its number, e.g. number 1001 goes out as
        // prefixCodeA followed by 1001.
        if (!AppUtils.isLoggedIn()) {
            AppUtils.openLoginActivity(getActivity());
        } else if (!AppUtils.isSipRegistered()) { // sip是否登录
            ToastUtil.showShortText(getString(R.string.sip_register_fail_please_wait));
        } else {
            CallLog2 callLog = null;
            // A position past the end of callLogs leaves callLog null, which shows a generic error
            // toast instead of dialing.
            if (callLogs.size() > position) {
                callLog = callLogs.get(position); // 获取拨打的呼叫记录
            }
            if (callLog == null) {
                ToastUtil.showShortText(getString(R.string.app_error));
            } else {
                LogWriter.getInstance().info("onDialer Contact bean -> " + callLog.toString());
                AppUtils.openCallActivity(getActivity(), "call_out",
                        ApiConstants.CodePrefixes.prefixCodeA + callLog.getNumber(), callLog.getName());
            }
        }
    }

    @Override
    public void onMessageClick(View view, int position) {
        ToastUtil.showShortText("onMsg " + position);
    }

    @Override
    public void onDeleteClick(View view, final int position) {
        // The loading dialog covers the delete, which runs on a pool thread; the entry leaves
        // callLogs only on the handler thread when message 3 arrives, and the dialog is dismissed
        // there.
        LoadingDialog.getInstance().show();
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // 在线程中删除呼叫记录
                CallLog2 callLog = null;
                if (callLogs.size() > position) {
                    callLog = callLogs.get(position);
                }
                if (callLog != null) {
                    LogWriter.getInstance().debug("delete call log -> " + callLog.toString());
                    SipHelper.get().deleteSipLog(callLog);
                }
                // Sent even when no entry was found; obj is then null, so callLogs.remove(null)
                // removes nothing unless the list holds a null, and the dialog is still dismissed
                // if the fragment is added.
                handler.obtainMessage(3, callLog).sendToTarget();
            }
        });
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Which list the position refers to depends on the digits: empty digits mean the call-log
        // list is shown, any digits mean the match list.
        String regex = binding.dialpad.getDigits().getText().toString().trim();
        if (TextUtils.isEmpty(regex) || regex.length() <= 0) { // 呼叫记录
            if (callLogs.size() <= position) {
                LogWriter.getInstance().error("list item click calllogs size error");
                return;
            }
            CallLog2 callLog = callLogs.get(position);
            // The log's source picks the detail screen: a local SIP contact is re-read from the
            // contact provider by id, a corporate entry opens the corporate screen with its stored
            // bean, and any other entry gets a contact built from the log.
            AppEnums.CallLogSource source = callLog.getSource();
            if (source == AppEnums.CallLogSource.LOG_SIP_CONTACT) {
                ContactBean contactBean = (ContactBean) callLog.getContact();
                if (contactBean != null) {
                    contactBean = AppServices.getContactProvider().getContact(contactBean.getId());
                }
                // Covers both a log with no attached contact and a provider lookup that returned
                // null; the contact is then built from the log itself.
                if (contactBean == null) {
                    contactBean = callLog.transformToContact();
                }
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("contact_info", contactBean);
                startActivity(intent);
            } else if (source == AppEnums.CallLogSource.LOG_SIP_CORPORATE) {
                CorporateContactBean corpContactBean = (CorporateContactBean) callLog.getContact();
                Intent intent = new Intent(getActivity(), CorporateContactDetailActivity.class);
                intent.putExtra("EXTRA_CORPORATE_DETAIL", corpContactBean);
                startActivity(intent);
            } else {
                ContactBean contactBean = callLog.transformToContact();
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra("contact_info", contactBean);
                startActivity(intent);
            }
        } else { // 匹配到的通讯录
            if (matchedContacts.size() < position) {
                LogWriter.getInstance().error("list item click contacts size error");
                return;
            }
            // Tapping a match does not dial; it replaces the digits with the phone findPhone
            // returns for the typed digits and moves the cursor to the end, which fires
            // afterTextChanged and starts a new search for the full number.
            matchedContact = matchedContacts.get(position);
            String fullMatched = matchedContact.findPhone(regex);
            if (!TextUtils.isEmpty(fullMatched)) {
                binding.dialpad.getDigits().setText(fullMatched);
                binding.dialpad.getDigits().setSelection(fullMatched.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogWriter.getInstance().debugWithTag("Dial", "match contact beforeTextChanged -> "+
                s +", " +start+", "+count+", "+after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogWriter.getInstance().debugWithTag("Dial", "match contact onTextChanged -> "+
                s +", " +start+", "+before+", "+count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input restores the call-log page, input of digits, star and hash starts a search
        // on a pool thread, and anything else is only logged; while the fragment is hidden nothing
        // happens at all.
        final String regex = s.toString().trim();
        LogWriter.getInstance().debugWithTag("Dial", "match contact afterTextChanged regex -> "+regex);

        if (!isHidden()) { // Fragment显示时
            if (regex.length() == 0) { // 恢复呼叫记录
                allMatches.clear();
                refreshCallLogs(SipHelper.get().getPageList(count));
            } else if (regex.matches("([0-9*#]+)")) {
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(regex)) {
                            matchContacts(regex);
                        }
                    }
                });
            } else {
                LogWriter.getInstance().errorWithTag("Dial", "the input phone contains non-digits");
            }
        }
    }

    /**
     * Runs on a pool thread; it times collectMatches only for the log and posts the result as
     * message 1.
     */
    private void matchContacts(String regex) {
        long startTime = System.currentTimeMillis();
        List<ContactBean> result = collectMatches(regex);
        long endTime = System.currentTimeMillis();
        LogWriter.getInstance().debugWithTag("Dial", regex+" after match contacts time -> "+(endTime-startTime));
        if (AppUtil.isDebug()) {
            LogWriter.getInstance().debugWithTag("Dial", result.toString());
        }
        LogWriter.getInstance().debugWithTag("Dial", regex+" after match contacts -> "+result.size());

        // Results go back to the main thread through the handler. The message carries the input
        // this search used with its result, so onMatchResult can compare it with the current digits.
        handler.obtainMessage(1, Pair.create(regex, result)).sendToTarget();
    }

    /**
     * Candidates are gathered in a fixed order: corporate contacts, local contacts, call logs,
     * then SIP log numbers. matchedNums records every phone already present, so call-log and
     * SIP-log numbers are added only if no earlier entry has them. Corporate and local contacts
     * are not checked against each other, so one found by both the keypad pattern and the digit
     * search can appear twice. It calls getResources from the pool thread, so the fragment must
     * still be attached.
     */
    private List<ContactBean> collectMatches(String regex) {


        List<ContactBean> matches = new ArrayList<>();
        Set<String> matchedNums = new ArraySet<>();
        String regex2 = "";
        // With T9 search enabled the digits become a keypad pattern from
        // StringUtil.getKeypadPattern for name matching; otherwise regex2 stays empty and only the
        // digit searches run.
        if (getResources().getBoolean(R.bool.enableT9Search)) {
            regex2 = StringUtil.getKeypadPattern(regex);
        }
        LogWriter.getInstance().debugWithTag("Dial", "regex -> "+regex2);

        // 企业联系人
        if (getResources().getBoolean(R.bool.hasCorporateContact)) {
            List<CorporateContactBean> allCorpContacts = new ArrayList<>();
            if (!TextUtils.isEmpty(regex2)) { // 首字母匹配
                allCorpContacts.addAll(corporateContactManager.searchContactsByRegex(regex2));
            }
            // 电话号码匹配
            allCorpContacts.addAll(corporateContactManager.searchContactsByDigits(regex));

            for (CorporateContactBean beam : allCorpContacts) {
                matches.add(beam.transformToContact());
                // All three numbers of each corporate contact go into matchedNums, so a call log
                // for any of them is skipped below.
                matchedNums.add(beam.getPhonenum()); // 联系人电话
                matchedNums.add(beam.getMobile()); // 联系人手机
                matchedNums.add(beam.getTelephone()); // 座机
            }
        }

        // 本地通讯录
        List<ContactBean> allContacts = new ArrayList<>();
        if (!TextUtils.isEmpty(regex2)) { // 首字母匹配
            allContacts.addAll(AppServices.getContactProvider().searchContactsByDigit(regex2));
        }
        // 电话号码匹配
        allContacts.addAll(AppServices.getContactProvider().searchContactsByNumberOrName(regex));

        for (ContactBean contact : allContacts) {
            matchedNums.addAll(contact.getPhones());
        }
        // Local contacts are appended after all corporate ones, which keeps corporate matches
        // first in the list.
        matches.addAll(allContacts);

        // 呼叫记录电话号码
        List<CallLog2> allCallLogs = new ArrayList<>();
        allCallLogs.addAll(AppServices.getCallLogProvider().searchCallLogs(regex));
        for (CallLog2 callLog : allCallLogs) {
            String phone = callLog.getNumber();
            // A number already held by any entry above is skipped, and adding it to matchedNums
            // also drops later logs with the same number, e.g. two logs for 1001 with no contact
            // give one entry.
            if (!matchedNums.contains(phone)) {
                matches.add(callLog.transformToContact());
                matchedNums.add(phone);
            }
        }

        // sip通话记录中的号码
        Map<String, CallLog2> allSipLogs = new HashMap<>();
        // Copied into a new map, so the loop works on the entries present when getSipPhoneLogs
        // returned.
        allSipLogs.putAll(SipHelper.get().getSipPhoneLogs());
        for (String num : allSipLogs.keySet()) {
            // SIP numbers use a plain substring test on the typed digits, e.g. typing 23 keeps
            // 1234; map keys are already unique, and a null result from transformToContact is
            // dropped.
            if (!matchedNums.contains(num) && num.contains(regex)) {
                ContactBean contact = allSipLogs.get(num).transformToContact();
                if (contact != null) {
                    matches.add(contact);
                }
            }
        }
        // The result is returned only once all sources have been collected. onMatchResult takes
        // it on the main thread after message 1.
        return matches;
    }

    /**
     * 初始化匹配联系人列表
     */
    private void setupContactList() {
        // Cleared before the adapter gets the list, so the match view starts empty.
        matchedContacts.clear();
        contactAdapter = new MatchDialerAdapter(matchedContacts);

        binding.rcyMatchView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        binding.rcyMatchView.addItemDecoration(createDividerDecoration());
        binding.rcyMatchView.setAdapter(contactAdapter);
    }

    /**
     * 初始化呼叫记录列表
     */
    private void setupCallLogList() {
        callLogs.clear();

        // Loads the page for count, which is 1 here, before the adapter is created, so the first
        // layout already has data.
        List<CallLog2> logs = SipHelper.get().getPageList(count);
        callLogs.addAll(logs);

        callLogAdapter = new CallLogAdapter2(callLogs);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        binding.recyclerView.addItemDecoration(createDividerDecoration());
        binding.recyclerView.setAdapter(callLogAdapter);
        // The scroll listener closes the dialpad on drag and loads further pages when the bottom
        // is reached.
        binding.recyclerView.addOnScrollListener(this.scrollListener);
    }

    /**
     * 拨打电话
     */
    private void dialCurrentNumber() {
        // Uses the same login and SIP-registration gates as onDialerClick. With digits, it dials
        // prefixCodeA plus the digits, with the name from findContactName, which may be null. With
        // no digits it does not dial: it fills the field with the first entry of getAllList, so a
        // second press dials that number.
        if (!AppUtils.isLoggedIn()) {
            // 跳转到登录界面
            AppUtils.openLoginActivity(getActivity());
        } else if (!AppUtils.isSipRegistered()) {
            ToastUtil.showShortText(
                    getString(R.string.sip_register_fail_please_wait));
        } else {
            String phone = binding.dialpad.getDigits().getText().toString().trim();
            if (!TextUtils.isEmpty(phone)) {
                String name = findContactName(phone);
                AppUtils.openCallActivity(getActivity(), "call_out",
                        ApiConstants.CodePrefixes.prefixCodeA + phone, name);
            } else { // 填入呼叫记录中的第一个号码
                List<CallLog2> logs = SipHelper.get().getAllList();
                if (logs.size() > 0) {
                    CallLog2 log = logs.get(0);
                    // Setting the text fires afterTextChanged, which searches for this number.
                    binding.dialpad.getDigits().setText(log.getNumber());
                } else {
                    ToastUtil.showShortText(
                            getString(R.string.please_input_phone));
                }
            }
        }
    }

    /**
     * 查找号码对应的联系人名，企业联系人优先
     * @param inputNumber 输入的号码
     * @return 名字
     */
    private String findContactName(String inputNumber) {
        String name = null;
        // A tapped match that has the number wins. Otherwise a corporate contact with the number returns at
        // once. Among local contacts the last one wins, and contacts from other sources give no
        // name, which leaves null.
        if (matchedContact != null && matchedContact.hasPhone(inputNumber)) {
            name = matchedContact.getName();
        } else if (matchedContacts != null) {
            // Only matches holding the number count; e.g. if local A and then local B both have
            // it, B's name is kept, but a corporate C anywhere in the list returns C at once.
            for (ContactBean contact : matchedContacts) {
                if (contact.hasPhone(inputNumber)) {
                    if (contact.getSource() == AppEnums.ContactSource.CONTACT_CORPORATE) {
                        return contact.getName();
                    } else if (contact.getSource() == AppEnums.ContactSource.CONTACT_LOCAL) {
                        name = contact.getName();
                    }
                }
            }
        }
        return name;
    }

    /**
     * 刷新通话记录列表
     * @param list 呼叫记录
     */
    private void refreshCallLogs(List<CallLog2> list) {
        // The list is refilled in place because the adapter holds callLogs; showContentFor then
        // picks the list or the empty text.
        LogWriter.getInstance().debugWithTag("Dial", "refresh calllog size -> "+list.size());
        callLogs.clear();
        callLogs.addAll(list);
        callLogAdapter.notifyDataSetChanged();
        showContentFor(ViewMode.NORMAL);
    }

    /**
     * 更新匹配的联系人列表
     *
     * @param matches 匹配到的联系人列表
     */
    private void refreshContactMatches(List<ContactBean> matches, String regex) {
        LogWriter.getInstance().debugWithTag("Dial", "refresh match size -> "+matches.size());
        matchedContacts.clear();
        matchedContacts.addAll(matches);
        // The searched digits go to the adapter as its keyword before it is notified.
        contactAdapter.setKeyword(regex);
        contactAdapter.notifyDataSetChanged();
        showContentFor(ViewMode.MATCH);
    }

    /**
     * 根据模式更新当前页面展示
     */
    private void showContentFor(ViewMode mode) {
        // Each branch leaves exactly one of the call-log list, the match list and the empty text
        // visible; in NORMAL mode the empty text also depends on call-log read permission.
        if (mode == ViewMode.NORMAL) {
            if (callLogs.size() > 0) {
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.rcyMatchView.setVisibility(View.GONE);
                binding.tvLstEmpty.setVisibility(View.GONE);
                callLogAdapter.notifyDataSetChanged();
            } else {
                binding.recyclerView.setVisibility(View.GONE);
                binding.rcyMatchView.setVisibility(View.GONE);
                binding.tvLstEmpty.setVisibility(View.VISIBLE);
                if (Permissions.hasReadCallLog()) {
                    binding.tvLstEmpty.setText(R.string.call_log_empty);
                } else {
                    binding.tvLstEmpty.setText(R.string.call_log_no_permission);
                }
            }
        } else if (mode == ViewMode.MATCH) {
            if (matchedContacts.size() > 0) {
                binding.rcyMatchView.setVisibility(View.VISIBLE);
                binding.recyclerView.setVisibility(View.GONE);
                binding.tvLstEmpty.setVisibility(View.GONE);
                contactAdapter.notifyDataSetChanged();
            } else {
                binding.recyclerView.setVisibility(View.GONE);
                binding.rcyMatchView.setVisibility(View.GONE);
                binding.tvLstEmpty.setVisibility(View.VISIBLE);
                binding.tvLstEmpty.setText(R.string.contact_no_match);
            }
        }
    }

    private void updateRegisterState() {
        // State 1 selects both register icons; any other value clears both.
        if (SipHelper.get().getSipState() == 1) {
            binding.includeDialerBar.ivCenter.setSelected(true);
            binding.includeTitle.ivRight.setSelected(true);
        } else {
            binding.includeTitle.ivRight.setSelected(false);
            binding.includeDialerBar.ivCenter.setSelected(false);
        }
    }

    private void hideDialpad(boolean withAnim) {
        // Does nothing when the panel is already hidden. Clearing the digits at the end fires
        // afterTextChanged, which restores the call-log page.
        if (isDialpadShown()) {
            if (withAnim) {
                binding.statusLayout.startAnimation(hideDialpadAnim);
                binding.ivAction.startAnimation(showDialpadFloatBtnAnim);
            }
            binding.statusLayout.setVisibility(View.GONE);
            if (isAdded()) {
                ((MainActivity) getActivity()).showNagativeBar();
            }
            binding.ivAction.setVisibility(View.VISIBLE);
            binding.dialpad.getDigits().setText("");
        }

    }

    private void showDialpad(boolean withAnim) {
        // Does nothing when the panel is already shown; unlike hideDialpad it keeps the digits.
        if (!isDialpadShown()) {
            if (withAnim) {
                binding.statusLayout.startAnimation(showDialpadAnim);
                binding.ivAction.startAnimation(hideDialpadFloatBtnAnim);
            }
            binding.ivAction.setVisibility(View.GONE);
            binding.statusLayout.setVisibility(View.VISIBLE);
            if (isAdded()) {
                ((MainActivity) getActivity()).hideNagativeBar();
            }
        }
    }

    public void toggleDialpad() {
        // Decides from isDialpadShown and always animates.
        if (isDialpadShown()) {
            hideDialpad(true);
        } else {
            showDialpad(true);
        }
    }

    /**
     * 获取recyclerview分隔条
     *
     * @return 分隔条
     */
    private RecyclerView.ItemDecoration createDividerDecoration() {
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        // Uses the activity's resources, so it must run while the fragment is attached, as it does
        // from initData.
        dividerDecoration.setDrawable(getActivity().getResources().
                getDrawable(R.drawable.shape_divider_bg)); // 设置分割线
        return dividerDecoration;
    }

    public boolean isDialpadShown() {
        // isShown is true only when statusLayout and every ancestor are visible and attached to a
        // window, so a hidden fragment reports false.
        return binding.statusLayout.isShown();
    }

    private void reloadCallLogs() {
        // Handles message 2 by re-reading the page for the current count.
        if (isAdded()) {
            refreshCallLogs(SipHelper.get().getPageList(count));
        }
    }

    private void onCallLogsDeleted() {
        if (isAdded()) {
            LoadingDialog.getInstance().dismiss();
            // callLogs was already changed by MatchHandler before this call, so notifying the
            // adapter is enough.
            callLogAdapter.notifyDataSetChanged();
            showContentFor(ViewMode.NORMAL);
        }
    }

    private void onMatchResult(Message msg) {
        @SuppressWarnings("unchecked")
        Pair<String, List<ContactBean>> result = (Pair<String, List<ContactBean>>) msg.obj;
        // A result is applied only when the fragment is added and visible and its searched input
        // equals the current trimmed digits. E.g. typing 12 then 123: if the 12 search finishes
        // last, its input differs from 123 and it is dropped. Empty current digits also drop it,
        // so a cleared field is not filled by a late result.
        String requestRegex = result.first;
        if (isAdded() && !isHidden()) {
            String currentRegex = binding.dialpad.getDigits().getText().toString().trim();
            if (!TextUtils.isEmpty(currentRegex)) {
                if (!TextUtils.isEmpty(requestRegex) && requestRegex.equals(currentRegex)) {
                    allMatches.clear();
                    allMatches.addAll(result.second);
                    refreshContactMatches(allMatches, currentRegex);
                }
            }
        }
    }

    private void onSipLogRefresh() {
        // Handles the action_sip_log_refresh broadcast with the page for the current count.
        if (isAdded()) {
            refreshCallLogs(SipHelper.get().getPageList(count));
        }
    }

    private void   onLogoutSuccess() {
        // Logout clears both icons directly, without reading the SIP state.
        if (isAdded()) {
            binding.includeTitle.ivRight.setSelected(false);
            binding.includeDialerBar.ivCenter.setSelected(false);
        }
    }

    private void onLoginSuccess() {
        if (isAdded()) {
            updateRegisterState();
        }
    }

    private void onRegisterStateChanged() {
        // Registration changes re-read the SIP state through updateRegisterState.
        if (isAdded()) {
            updateRegisterState();
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so messages posted from pool threads are handled on that thread.
     */
    private static class MatchHandler extends Handler {

        private final WeakReference<DialerFragment> fragmentRef;

        public MatchHandler(DialerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, messages are dropped.
            DialerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Message codes: 1 = match result with its input in obj, 2 = reload the call-log
                // page, 3 = deletion finished with the deleted entry in obj.
                switch (msg.what) {
                    case 1:
                        fragment.onMatchResult(msg);
                        break;
                    case 2:
                        fragment.reloadCallLogs();
                        break;
                    case 3:
                        // Removes by object, not position, so the deleted entry is found even if
                        // the list shifted while the delete ran; the first equal element is
                        // removed.
                        fragment.callLogs.remove(msg.obj);
                        fragment.onCallLogsDeleted();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * LocalBroadcastManager delivers to onReceive on the main thread, so the handlers below can
     * touch views directly.
     */
    private class SipEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_LOGIN_SUCCESS":
                    onLoginSuccess();
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    onLogoutSuccess();
                    break;
                case "ACTION_SIP_REGISTER_STATE":
                    onRegisterStateChanged();
                    break;
                case "action_sip_log_refresh":
                    onSipLogRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 向上滑动更新呼叫记录数据
     */
    private class CallLogScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
            // Starting any drag on the call-log list closes the dialpad with animation.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideDialpad(true);
            }
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            int scrollExtend = rv.computeVerticalScrollExtent();
            int scrollOffset = rv.computeVerticalScrollOffset();
            int scrollRange = rv.computeVerticalScrollRange();
            if (AppUtil.isDebug()) {
                LogWriter.getInstance().debugWithTag("Dial", "scroll" +
                        " extent -> " + scrollExtend +
                        ", offset -> " + scrollOffset +
                        ", range -> " + scrollRange);
            }
            // The bottom is reached when range minus extent minus offset is zero or less, e.g.
            // range 3000, extent 1200 and offset 1800 give 0. Then count goes up on every such
            // callback, and while it is at most totalPages the list is replaced with
            // getPageList(count).
            if (scrollRange-scrollExtend-scrollOffset <= 0) {
                count++;
                // Only totalPages decides whether to load; the size values are read for the debug
                // log.
                int totalPages = SipHelper.get().getTotalPages();
                int totalSize = SipHelper.get().getTotalSize();
                int pageSize = SipHelper.get().getPageSize();
                if (AppUtil.isDebug()) {
                    LogWriter.getInstance().debugWithTag("Dial", "scroll size info" +
                            " -> total pages:" + totalPages +
                            ", current pages: " + count +
                            ", page size: " + pageSize +
                            ", total size: " + totalSize);
                }
                if (count <= totalPages) {
                    refreshCallLogs(SipHelper.get().getPageList(count));
                }
            }
        }
    }
}
