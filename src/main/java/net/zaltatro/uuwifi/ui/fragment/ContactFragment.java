/*
 * Shows the device contact list with a letter side bar, a search box and per-row dial, detail and
 * delete actions. Rows come from the ContactProvider into the contacts list, which the adapter
 * wraps. refreshContacts and the delete path change that list in place, then rebuild the empty
 * view, side-bar letters and letter index from it. Searches and deletes run on ThreadPoolUtil and
 * report back through ContactHandler, so view updates happen on the handler's thread. Local
 * broadcasts for contact reloads, SIP registration and logout are registered in initData and
 * removed in onDestroyView, and listMode steers how later reloads treat the list.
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
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.lookup.ContactProvider;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.InputUtils;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.Permissions;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.util.TipDialog;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.view.SideBar;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.ApiConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.adapter.ContactAdapter;
import net.zaltatro.uuwifi.binding.FragmentContactBinding;
import net.zaltatro.uuwifi.listener.ItemClickListener;
import net.zaltatro.uuwifi.listener.ViewMode;
import net.zaltatro.uuwifi.menu.NotifySettings;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.contact.ContactDetailActivity;

/**
 * Acts as its own listener for search text, the title icon, side-bar letters and row actions, so
 * all these callbacks share the fields below.
 */
public class ContactFragment extends BaseFragment implements TextWatcher, View.OnClickListener, SideBar.OnTouchingLetterChangedListener, ItemClickListener {

    private FragmentContactBinding layoutBinding;
    /**
     * Created in initData over the contacts field itself; initListener dereferences it, so it
     * relies on initData having run first.
     */
    ContactAdapter contactAdapter;

    private ContactProvider mContactManager;
    private RecyclerView.OnScrollListener scrollListener = new ContactScrollListener();
    /**
     * Built at field initialisation, so it is bound to the Looper of the thread that constructs
     * the fragment; pool threads post their search and delete results here.
     */
    private ContactHandler handler = new ContactHandler(this);
    /**
     * handleMatchResult fills this list on the main thread from a background search result and
     * then copies it into contacts.
     */
    private List<ContactBean> matchedContacts = new ArrayList<>();
    /**
     * Backs the adapter directly: code changes it with clear, addAll and remove instead of
     * reassigning it, so the adapter keeps seeing the current rows. Positions from row click
     * callbacks index into this list.
     */
    List<ContactBean> contacts = new ArrayList<>();
    /**
     * NORMAL while the full list is shown, MATCH while search results are shown; only
     * refreshContacts assigns it.
     */
    private ViewMode listMode = ViewMode.NORMAL;

    /**
     * Handles the three local broadcast actions registered in initData.
     */
    private BroadcastReceiver receiver = new ContactActionReceiver();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        layoutBinding = (FragmentContactBinding) DataBindingUtil.bind(view);
        return view;
    }

    @Override
    protected void initView() {
        // When showStatusBar is false, the divider view is given the status bar's height so the
        // content starts below the bar.
        if (!AppUtil.getAppContext().getResources().getBoolean(R.bool.showStatusBar)) {
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(getActivity()));
            layoutBinding.divider.setLayoutParams(mParams);

        }
        NotifySettings settings = new NotifySettings();
        layoutBinding.setContactInfo(settings);
        // With showTapHome equal to 3 the title text is left unset and both the notify and sound
        // flags on the bound settings are turned off; any other value only sets the title.
        if (getResources().getInteger(R.integer.showTapHome) != 3) {
            layoutBinding.titleInclude.tvTitle.setText(getResources().getString(R.string.activity_contact_detail_title));
        } else {
            settings.setNotifyEnabled(false);
            settings.setSoundEnabled(false);
        }
        // Without containPhone the SIP icon is hidden, so the selected state set on it later has
        // no visible effect.
        if (getResources().getBoolean(R.bool.containPhone)) {
            layoutBinding.titleInclude.ivLeft.setImageResource(R.drawable.selector_bar_icon_sip_selected);
            layoutBinding.titleInclude.ivLeft.setSelected(false);
        } else {
            layoutBinding.titleInclude.ivLeft.setVisibility(View.GONE);
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so each view creation adds exactly one
        // registration and removes it again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtils.createIntentFilter("ACTION_SIP_REGISTER_STATE", "ACTION_LOGOUT_SUCCESS", "BASE_ACTION_CONTACT_FINISH"));
        mContactManager = AppServices.getContactProvider();
        // The provider's rows are copied into the field rather than held by reference, so later
        // clear and remove calls here leave the provider's list untouched.
        this.contacts.clear();
        List<ContactBean> contacts = mContactManager.getContacts();
        this.contacts.addAll(contacts);
        contactAdapter = new ContactAdapter(this.contacts);

        layoutBinding.contactList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        layoutBinding.contactList.addItemDecoration(createDividerDecoration());
        layoutBinding.contactList.setAdapter(contactAdapter);
        layoutBinding.sideBar.setTextView(layoutBinding.sectionTitle);

        updateSearchHint();
        // The first display is always in NORMAL mode; the search hint shows the provider's total
        // contact count.
        updateEmptyState(this.contacts, ViewMode.NORMAL);
        updateLetters(this.contacts);
        updateLetterIndex(this.contacts);

        // Only a logged-in user gets the icon state set here. Otherwise it keeps the state from
        // initView.
        if (AppUtils.isLoggedIn()) {
            if (SipHelper.get().getSipState() == 1) {
                layoutBinding.titleInclude.ivLeft.setSelected(true);
            } else {
                layoutBinding.titleInclude.ivLeft.setSelected(false);
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        layoutBinding.searchView.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending search and delete messages are dropped here, so none reaches handleMatchResult
        // or reloadContacts after the view is torn down.
        super.onDestroyView();
        //取消注册广播
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the SIP icon is selected only when the user is logged in and registered; on
        // hide, the search view is reset.
        if (!hidden) {
            if (AppUtils.isLoggedIn() && AppUtils.isSipRegistered()) {
                layoutBinding.titleInclude.ivLeft.setSelected(true);
            } else {
                layoutBinding.titleInclude.ivLeft.setSelected(false);
            }
        } else {
            layoutBinding.searchView.reset();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the title icon is handled. It opens the SIP state popup on the hosting
        // MainActivity, and only while the fragment is attached.
        switch (view.getId()) {
            case R.id.iv_left:
                if (isAdded()) {
                    ((MainActivity) getActivity()).toggleSipStatePopup();
                }
                break;
        }

    }

    /**
     * Replaces the shown rows with the given list and mode, then rebuilds everything derived from
     * the rows. The caller must not pass contacts itself, because it is cleared before the copy
     * and would come back empty. Callers pass either the provider's full list with NORMAL or
     * search matches with MATCH.
     */
    private void refreshContacts(List<ContactBean> contacts, ViewMode viewMode) {
        LogWriter.getInstance().debugWithTag("Contact", "refresh contact list size -> " + contacts.size());

        this.listMode = viewMode;
        this.contacts.clear();
        this.contacts.addAll(contacts);

        contactAdapter.refresh();
        contactAdapter.setMode(viewMode);
        updateEmptyState(this.contacts, viewMode);
        updateLetters(this.contacts);
        updateLetterIndex(this.contacts);
    }

    @Override
    public void initListener() {
        contactAdapter.setListener(this);
        layoutBinding.sideBar.setOnTouchingLetterChangedListener(this);
        //搜索框文字变化监听
        layoutBinding.searchView.getEtSearch().addTextChangedListener(this);
        layoutBinding.contactList.addOnScrollListener(scrollListener);
        layoutBinding.titleInclude.ivLeft.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogWriter.getInstance().debugWithTag("Contact", "match contact beforeTextChanged -> " + s + ", " + start + ", " + count + ", " + after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogWriter.getInstance().debugWithTag("Contact", "match contact onTextChanged -> " + s + ", " + start + ", " + before + ", " + count);
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Only the trimmed text counts, so a box holding just spaces behaves like an empty one.
        final String regex = s.toString().trim();
        LogWriter.getInstance().debugWithTag("Contact", "match contact afterTextChanged regex -> " + regex);
        // While the fragment is hidden, text changes start no reload and no search.
        if (isHidden()) return;
        // An empty query brings back the side bar and reloads the full list on this thread.
        // Otherwise the side bar is made INVISIBLE, so it keeps its space in the layout, and the
        // search runs on a pool thread.
        if (0 == regex.length()) {
            layoutBinding.sideBar.setVisibility(View.VISIBLE);
            refreshContacts(mContactManager.getContacts(), ViewMode.NORMAL);
        } else {
            layoutBinding.sideBar.setVisibility(View.INVISIBLE);
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(regex)) {
                        matchContacts(regex);
                    }
                }
            });
        }
    }

    /**
     * Runs on a pool thread, and the query's character class picks the provider search. Any
     * Chinese character routes to searchContacts, and pure letters or unclassified text route to
     * name-or-pinyin search. Digits route to number-or-name search: "zh" goes to
     * searchContactsByNameOrPinyin and "138" to searchContactsByNumberOrName.
     */
    private void matchContacts(String regex) {
        long beforeTime = System.currentTimeMillis();
        List<ContactBean> contactBeanList = new ArrayList<>();
        if (StringUtil.containsChinese(regex)) {
            contactBeanList = mContactManager.searchContacts(regex);
        } else if (StringUtil.isLetters(regex)) {
            contactBeanList = mContactManager.searchContactsByNameOrPinyin(regex);
        } else if (StringUtil.isNumeric(regex)) {
            contactBeanList = mContactManager.searchContactsByNumberOrName(regex);
        } else {
            contactBeanList = mContactManager.searchContactsByNameOrPinyin(regex);
        }
        // Results go into a fresh list that this thread does not touch after posting, so the
        // handler's thread reads it alone.
        final List<ContactBean> matchedContacts = new ArrayList<>();
        matchedContacts.addAll(contactBeanList);
        long afterTime = System.currentTimeMillis();
        LogWriter.getInstance().debugWithTag("Contact", regex + " after match contacts time -> " + (afterTime - beforeTime));
        if (AppUtil.isDebug()) {
            LogWriter.getInstance().debugWithTag("Contact", "after match contacts -> " + matchedContacts.toString());
        }
        LogWriter.getInstance().debugWithTag("Contact", "after match contacts size -> " + matchedContacts.size());
        // The query travels in msg.obj with its result so handleMatchResult can compare it with
        // the text now in the box.
        handler.obtainMessage(ContactHandler.MSG_SEARCH_CONTACT, Pair.create(regex, matchedContacts)).sendToTarget();
    }

    @Override
    public void onDialerClick(View view, final int position) {
        if (!AppUtils.isLoggedIn()) {
            AppUtils.openLoginActivity(getActivity());
        } else if (!AppUtils.isSipRegistered()) {
            ToastUtil.showShortText(getString(R.string.sip_register_fail_please_wait));
        } else {
            ContactBean contactBean = null;
            // A position at or beyond contacts.size() leaves contactBean null and ends in the
            // generic error toast.
            if (contacts.size() > position) {
                contactBean = contacts.get(position);
            }
            if (contactBean == null) {
                ToastUtil.showShortText(getString(R.string.app_error));
            } else {
                ContactBean detailContact = mContactManager.getContact(contactBean.getId());
                // A contact missing from the provider, or one with a null or empty phone list,
                // shows the error instead of dialling.
                if (detailContact == null || detailContact.getPhones() == null || detailContact.getPhones().isEmpty()) {
                    ToastUtil.showShortText(getString(R.string.app_error));
                    return;
                }
                LogWriter.getInstance().infoWithTag("Contact", "onDialer Contact bean -> " + detailContact.toString());
                AppUtils.openCallActivity(getActivity(), "call_out", ApiConstants.CodePrefixes.prefixCodeA + detailContact.getPhones().get(0), detailContact.getName());
            }
        }
    }

    @Override
    public void onMessageClick(View view, final int position) {
        ToastUtil.showShortText("onMsg " + position);
    }

    @Override
    public void onDeleteClick(View view, final int position) {
        ContactBean contactBean = null;
        if (contacts.size() > position) {
            contactBean = contacts.get(position);
        }
        if (contactBean == null) {
            ToastUtil.showShortText(getString(R.string.app_error));
        } else {
            final ContactBean selectedContact = mContactManager.getContact(contactBean.getId());
            if (selectedContact == null) {
                ToastUtil.showShortText(getString(R.string.app_error));
                return;
            }
            // The success message carries the list entry, not the provider's copy, because the
            // handler removes it from contacts with List.remove.
            final ContactBean listedContact = contactBean;
            LoadingDialog.getInstance().show();
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    long contactId = selectedContact.getId();
                    // A non-positive id is reported as a failure without calling the provider.
                    if (contactId > 0) {
                        boolean result = mContactManager.deleteContact(contactId);
                        LogWriter.getInstance().debugWithTag("Contact", contactId + "deleteContact result -> " + result);
                        if (result) {
                            handler.obtainMessage(ContactHandler.MSG_DELETE_SUCCESS, listedContact).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(ContactHandler.MSG_DELETE_FAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(ContactHandler.MSG_DELETE_FAIL);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        ContactBean contactBean = null;
        if (contacts.size() > position) {
            contactBean = contacts.get(position);
        } else {
            return;
        }
        ContactBean detailContact = mContactManager.getContact(contactBean.getId());
        if (detailContact != null) {
            LogWriter.getInstance().debugWithTag("Contact", "item click contactbean -> " + detailContact.toString());
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra(
                    "contact_info",
                    detailContact
            );
            startActivity(intent);
        } else {
            ToastUtil.showShortText(getString(R.string.app_error));
        }

    }

    @Override
    public void onLetterSelected(String s) {
        // Only the first character of the letter is used; a result of -1 leaves the list where it
        // is.
        int position = contactAdapter.getPositionForLetter(s.charAt(0));
        if (position != -1) {
            layoutBinding.contactList.scrollToPosition(position);
        }
    }

    /**
     * The hint joins the base search text, the provider's total count and the contact title
     * string, so a count of 42 places 42 between the two strings. With zero contacts the hint is
     * left unchanged.
     */
    private void updateSearchHint() {
        int contactCount = mContactManager.getContactCount();
        if (contactCount > 0) {
            String numberHint = getString(R.string.base_search_tv_hint) + contactCount + getString(R.string.activity_contact_detail_title);
            layoutBinding.searchView.getEtSearch().setHint(numberHint);
        }
    }

    /**
     * A non-empty list shows the list view. An empty list shows one of three texts: no match in
     * any mode other than NORMAL, an empty result when read-contacts permission is held, or a
     * missing-permission message.
     */
    private void updateEmptyState(List<ContactBean> contacts, ViewMode viewMode) {
        if (contacts.size() > 0) {
            layoutBinding.contactList.setVisibility(View.VISIBLE);
            layoutBinding.emptyView.setVisibility(View.GONE);
        } else {
            layoutBinding.contactList.setVisibility(View.GONE);
            layoutBinding.emptyView.setVisibility(View.VISIBLE);
            if (viewMode != ViewMode.NORMAL) {
                layoutBinding.emptyView.setText(R.string.contact_no_match);
            } else {
                if (Permissions.hasReadContacts()) {
                    layoutBinding.emptyView.setText(R.string.contact_query_empry);
                } else {
                    layoutBinding.emptyView.setText(R.string.contact_no_permission);
                }
            }
        }
    }

    /**
     * Collects each distinct initial once, in the order it first appears, so initials B, A, B
     * yield [B, A]; the side bar then offers exactly these letters.
     */
    private void updateLetters(List<ContactBean> contacts) {
        List<String> letters = new ArrayList<>();
        for (ContactBean contactBean : contacts) {
            String letter = String.valueOf(contactBean.getInitial());
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        layoutBinding.sideBar.setLetters(letters);
    }

    /**
     * Maps each initial to the index where a run of that initial begins, by comparing each row
     * with the one before it. Initials A, A, B, C, C give {A=0, B=2, C=3}. If an initial appears
     * again after a different one, the later run's start replaces the earlier index.
     */
    private void updateLetterIndex(List<ContactBean> contacts) {
        Map<Character, Integer> letters = new HashMap<>();

        for (int i = 0; i < contacts.size(); i++) {
            ContactBean contactBean = contacts.get(i);
            if (contactBean != null) {
                char letter = contactBean.getInitial();
                if (i == 0) {
                    letters.put(letter, i);
                } else {
                    if (letter != contacts.get(i - 1).getInitial()) {
                        letters.put(letter, i);
                    }
                }
            }
        }

        contactAdapter.setLetterIndex(letters);
    }


    private RecyclerView.ItemDecoration createDividerDecoration() {
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        // Draws the shape_divider_bg drawable between rows instead of the platform's default
        // divider.
        itemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.shape_divider_bg));
        return itemDecoration;
    }

    /**
     * Does nothing once the fragment is detached; otherwise it closes the loading dialog opened by
     * onDeleteClick and shows a confirm dialog.
     */
    private void onDeleteFailed() {
        if (isAdded()) {
            LoadingDialog.getInstance().dismiss();
            TipDialog.getInstance().showConfirm(getString(R.string.delete_contact_fail), "");
        }
    }

    /**
     * Applies a result only if the fragment is attached and visible and the result's query still
     * equals the trimmed text in the box. Typing "ab" then "abc" starts two searches. If the "ab"
     * result arrives while the box holds "abc", it is dropped, so an older search cannot overwrite
     * a newer one.
     */
    private void handleMatchResult(Message msg) {
        if (isAdded()) {
            String lastRegex = layoutBinding.searchView.getEtSearch().getText().toString().trim();
            @SuppressWarnings("unchecked")
            Pair<String, List<ContactBean>> result = (Pair<String, List<ContactBean>>) msg.obj;
            String regex = result.first;
            if (!isHidden() &&
                    !TextUtils.isEmpty(lastRegex) &&
                    !TextUtils.isEmpty(regex) &&
                    lastRegex.equals(regex)) {
                matchedContacts.clear();
                matchedContacts.addAll(result.second);
                refreshContacts(matchedContacts, ViewMode.MATCH);
            }
        }
    }

    /**
     * Runs after a successful delete. The handler has already removed the entry from contacts,
     * so the views are rebuilt from it without reloading from the provider.
     */
    private void reloadContacts() {
        if (isAdded()) {
            LoadingDialog.getInstance().dismiss();
            contactAdapter.refresh();
            updateEmptyState(contacts, listMode);
            updateLetters(contacts);
            updateLetterIndex(contacts);
        }
    }

    /**
     * On a contact reload broadcast, the list is replaced only in NORMAL mode, so search results
     * on screen stay as they are; the hint's count is updated in both modes.
     */
    private void onContactsChanged() {
        if (isAdded()) {
            if (this.listMode == ViewMode.NORMAL) {
                refreshContacts(mContactManager.getContacts(), ViewMode.NORMAL);
            }
            updateSearchHint();
        }
    }

    /**
     * Logout only clears the icon, without consulting the SIP state.
     */
    private void onSipLogout() {
        if (isAdded()) {
            layoutBinding.titleInclude.ivLeft.setSelected(false);
        }
    }

    private void updateSipState() {
        if (isAdded()) {
            // Same rule as initData: the icon is selected only when getSipState() returns 1.
            if (SipHelper.get().getSipState() == 1) {
                layoutBinding.titleInclude.ivLeft.setSelected(true);
            } else {
                layoutBinding.titleInclude.ivLeft.setSelected(false);
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a destroyed fragment
     * reachable; messages whose fragment is gone are dropped.
     */
    private static class ContactHandler extends Handler {

        public static final int MSG_DELETE_FAIL = 3;
        public static final int MSG_SEARCH_CONTACT = 1;
        public static final int MSG_DELETE_SUCCESS = 2;

        private final WeakReference<ContactFragment> fragmentRef;

        public ContactHandler(ContactFragment fragment) {
            fragmentRef = new WeakReference<ContactFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // MSG_SEARCH_CONTACT carries a Pair of query and matches, MSG_DELETE_SUCCESS
                // carries the deleted list entry, and MSG_DELETE_FAIL carries nothing.
                switch (msg.what) {
                    case MSG_SEARCH_CONTACT:
                        fragment.handleMatchResult(msg);
                        break;
                    case MSG_DELETE_SUCCESS:
                        // The entry leaves contacts before reloadContacts rebuilds the views from
                        // that list.
                        fragment.contacts.remove(msg.obj);
                        fragment.reloadContacts();
                        break;
                    case MSG_DELETE_FAIL:
                        fragment.onDeleteFailed();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    private class ContactScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Scrolling hides the keyboard only in NORMAL mode, so it stays open while the user
            // scrolls search results.
            if (listMode == ViewMode.NORMAL) {
                InputUtils.hideSoftInput(layoutBinding.searchView.getEtSearch(), 0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    private class ContactActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The cases match the three actions in the filter registered in initData.
            switch (intent.getAction()) {
                case "BASE_ACTION_CONTACT_FINISH":
                    onContactsChanged();
                    break;

                case "ACTION_SIP_REGISTER_STATE":
                    updateSipState();
                    break;

                case "ACTION_LOGOUT_SUCCESS":
                    onSipLogout();
                    break;
            }
        }
    }
}
