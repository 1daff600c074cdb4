/*
 * Shows the call history for one contact, which arrives in the fragment arguments under
 * "contact_info". initData reads the contact, registers a local broadcast receiver for
 * "action_sip_log_refresh", gives the adapter the shared callLogs list and starts a load.
 * loadCallLogs asks SipHelper for the logs of the contact's phone numbers on a pool thread and
 * posts them to CallLogHandler as message 1001. The handler passes that message to
 * onCallLogsLoaded, which replaces the list contents and switches between list and empty view.
 * Each refresh broadcast runs the same load again, and onDestroyView unregisters the receiver and
 * drops pending messages.
 */
package net.zaltatro.uuwifi.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.ThreadPoolUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.adapter.CallLogAdapter;
import net.zaltatro.uuwifi.binding.FragmentContactDetailCalllogBinding;

public class ContactCallLogFragment extends BaseFragment {

    private ContactBean contact;
    /**
     * The adapter is given this same instance, so reloads refill it in place with clear and addAll
     * instead of assigning a new list.
     */
    private List<CallLog2> callLogs = new ArrayList<>();
    private CallLogAdapter callLogAdapter;
    private FragmentContactDetailCalllogBinding binding;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_contact_detail_calllog, container, false);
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

        LogWriter.getInstance().debug("contact info -> " + contact);

        // Registered here and unregistered in onDestroyView, so refreshes are only received while
        // the view exists.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshReceiver, IntentUtils.createIntentFilter("action_sip_log_refresh"));

        callLogAdapter = new CallLogAdapter(callLogs);
        binding.callLogList.setAdapter(callLogAdapter);

        loadCallLogs();
    }

    @Override
    public void initListener() {

    }


    /**
     * Exactly one of the two views is visible: an empty list hides the list and shows the empty
     * view, otherwise the reverse.
     */
    private void updateEmptyView() {
        if (callLogs.size() == 0) {
            binding.callLogList.setVisibility(View.GONE);
            binding.emptyView.setVisibility(View.VISIBLE);
        } else {
            binding.callLogList.setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(refreshReceiver);
        }

        // Drops any 1001 message still queued; a load that finishes later can still post, and
        // onCallLogsLoaded then depends on its isAdded check.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * With no contact the task returns without posting, so the list and empty view keep whatever
     * state they already had.
     */
    private void loadCallLogs() {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {

                if (contact == null) {
                    return;
                }

                List<String> phones = contact.getPhones();
                List<CallLog2> logs = SipHelper.get().getCallLogByPhone(phones);

                // 1001: call logs loaded
                handler.obtainMessage(1001, logs)
                        .sendToTarget();
            }
        });
    }

    /**
     * The cast relies on msg.obj being the List that loadCallLogs posted; the isAdded check skips
     * results arriving after the fragment is detached.
     */
    private void onCallLogsLoaded(Message msg) {

        if (!isAdded()) {
            return;
        }

        List<CallLog2> logs = (List<CallLog2>) msg.obj;

        LogWriter.getInstance().debug("contact call log size -> " + logs.size());

        callLogs.clear();
        callLogs.addAll(logs);

        // The visibility is set from the new size before the adapter is told to redraw.
        updateEmptyView();
        callLogAdapter.notifyDataSetChanged();
    }


    /**
     * Built by the default Handler constructor, it delivers on the looper of the thread that
     * creates the fragment, which is how results from the pool thread get back to that thread.
     */
    private CallLogHandler handler = new CallLogHandler(this);

    private static class CallLogHandler extends Handler {

        private final WeakReference<ContactCallLogFragment> fragmentRef;

        public CallLogHandler(ContactCallLogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment is held only weakly, so a queued message does not keep it reachable;
            // once it is collected the message is ignored.
            ContactCallLogFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1001:
                    fragment.onCallLogsLoaded(msg);
                    break;
            }
        }
    }


    private BroadcastReceiver refreshReceiver = new LogRefreshReceiver();

    private class LogRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The receiver is registered only for this action, so any other action simply falls
            // through.
            switch (action) {
                case "action_sip_log_refresh":
                    onSipLogRefresh();
                    break;
            }
        }
    }

    private void onSipLogRefresh() {
        loadCallLogs();
    }

}
