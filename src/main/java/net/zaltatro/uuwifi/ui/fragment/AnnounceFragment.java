/*
 * Lists announcements in a RecyclerView and shows an empty-state text when there are none. Initial
 * items come from the host activity's intent, keeping base type "A" with content type "T"; if none
 * remain, a server request is started and its outcome arrives as a local broadcast. On success,
 * content-type "M" items are put in front of the current list; on failure, the list is replaced by
 * "T" items parsed from a cached JSON file. Every path changes the one msgList the adapter holds,
 * then calls updateEmptyState to switch between list and empty text.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.util.FormatUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnounceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Filled by the xUtils injection in createView, so it is null before that call.
     */
    @ViewInject(R.id.rv_announce)
    private RecyclerView recyclerView;
    @ViewInject(R.id.tv_empty)
    private TextView emptyView;
    private AnnouncementAdapter adapter;
    private ServerApiTasks announceManager;
    private BroadcastReceiver receiver = new AnnouncementReceiver();
    /**
     * The adapter keeps this same list object, so every update clears and refills it in place
     * instead of assigning a new list.
     */
    private List<AnnouncementBean.MsgBean> msgList = new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sealion_announce, group, false);
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Login and logout actions are registered too, but AnnouncementReceiver handles only the
        // two announcement actions, so those broadcasts do nothing here.
        LocalBroadcastManager.getInstance(getHostActivity()).registerReceiver(receiver,
                IntentUtils.createIntentFilter("ACTION_LOGIN_SUCCESS",
                        "ACTION_LOGOUT_SUCCESS",
                        "ACTION_LOGOUT_FAIL",
                        "ACTION_GET_ANNOUNCEMENT_FAIL",
                        "ACTION_GET_ANNOUNCEMENT_SUCCESS"));
        // Runs after createView has injected recyclerView and emptyView, which loadFromIntent
        // uses.
        loadFromIntent();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getHostActivity()).unregisterReceiver(receiver);
        }
    }

    private void loadFromIntent() {
        Intent intent = getHostActivity().getIntent();
        if (IntentUtils.hasExtra(intent, "extra_announcement_lst")) {
            List<AnnouncementBean.MsgBean> retList = intent.getParcelableArrayListExtra("extra_announcement_lst");
            List<AnnouncementBean.MsgBean> tmpList = new ArrayList<>();
            for (AnnouncementBean.MsgBean bean : retList) {
                // Matching ignores case, so "a"/"t" passes as well as "A"/"T".
                if (bean.getBaseType().equalsIgnoreCase("A") && bean.getContentType().equalsIgnoreCase("T")) {
                    tmpList.add(bean);
                }
            }
            // The list is replaced only when at least one item matched; otherwise it stays empty
            // and the server request below is sent.
            if (tmpList != null && tmpList.size() > 0) {
                msgList.clear();
                msgList.addAll(tmpList);
            }
        }
        announceManager = new ServerApiTasks();
        // The request is made only when the intent gave no usable items; its result comes back
        // through AnnouncementReceiver.
        if (msgList == null || msgList.size() == 0) {
            announceManager.getAnnouncements();
        }
        adapter = new AnnouncementAdapter(msgList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (msgList == null || msgList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onAnnouncementsLoaded(Intent intent) {
        if (!isAdded()) return;
        // Only content type "M" is kept here, and these go before the existing items, e.g. current
        // [T1, T2] and received [M1] become [M1, T1, T2].
        List<AnnouncementBean.MsgBean> retList = intent.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
        List<AnnouncementBean.MsgBean> tmpList = new ArrayList<>();
        for (AnnouncementBean.MsgBean bean : retList) {
            if (bean.getBaseType().equalsIgnoreCase("A") && bean.getContentType().equalsIgnoreCase("M")) {
                tmpList.add(bean);
            }
        }
        // With no "M" items the list and adapter are left alone, but the empty state is still
        // refreshed.
        if (tmpList != null && tmpList.size() > 0) {
            tmpList.addAll(msgList);
            msgList.clear();
            msgList.addAll(tmpList);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    private void loadFromTempFile(Intent intent) {
        if (!isAdded()) return;
        // On a failed request, the last saved response is read from this file and parsed; a
        // missing bean or an empty message list returns without touching the view.
        String result = FormatUtils.readStringFromFile("announcement_temp_file");
        AnnouncementBean bean = JSON.parseObject(result, AnnouncementBean.class);
        if (bean == null || bean.getMsgList() == null || bean.getMsgList().size() <= 0) return;
        List<AnnouncementBean.MsgBean> tmpList = new ArrayList<>();
        for (AnnouncementBean.MsgBean b : bean.getMsgList()) {
            if (b.getBaseType().equalsIgnoreCase("A")
                    && b.getContentType().equalsIgnoreCase("T")) {
                tmpList.add(b);
            }
        }
        // Unlike the success path, this replaces the whole list with "T" items, so if none match
        // the list becomes empty and the empty text shows.
        msgList.clear();
        msgList.addAll(tmpList);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private class AnnouncementReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_GET_ANNOUNCEMENT_SUCCESS": // 获取历史公告成功
                    onAnnouncementsLoaded(intent);
                    break;
                case "ACTION_GET_ANNOUNCEMENT_FAIL": // 失败
                    loadFromTempFile(intent);
                    break;
            }
        }
    }

    private class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementViewHolder> {
        /**
         * The same object as msgList, so getItemCount and bindHolder always see the fragment's
         * current items.
         */
        private List<AnnouncementBean.MsgBean> announcements;

        public AnnouncementAdapter(List<AnnouncementBean.MsgBean> announcements) {
            this.announcements = announcements;
        }

        @Override
        public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AnnouncementViewHolder holder,
                                     int position) {
            bindHolder(holder, position);
        }

        public AnnouncementViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_announcement, null);
            AnnouncementViewHolder holder = new AnnouncementViewHolder(view);
            // The holder's views are looked up here once, rather than in its constructor, and
            // reused on each bind.
            holder.titleView = (TextView) view.findViewById(R.id.tv_announcement_title);
            holder.contentView = (TextView) view.findViewById(R.id.tv_announcement_content);
            holder.timeView = (TextView) view.findViewById(R.id.tv_announcement_time);
            return holder;
        }

        public void bindHolder(AnnouncementViewHolder holder, int position) {
            AnnouncementBean.MsgBean info = announcements.get(position);
            holder.titleView.setText(info.getTitle());
            holder.contentView.setText(info.getContent());
            // Time display depends on the day: an item from today shows as hours and minutes, e.g.
            // "09:30", while an older one shows month and day with Chinese suffixes, e.g.
            // "03月07日".
            long timeMillis = info.getMsgTime();
            String dateTime = "";
            String dateStr = DateUtil.formatMillis(timeMillis, "yyyy-MM-dd");
            // AppUtils.isSameDay receives the item's formatted date and the pattern it was
            // formatted with.
            boolean isToday = AppUtils.isSameDay(dateStr, "yyyy-MM-dd");
            if (isToday) {
                dateTime = DateUtil.formatMillis(timeMillis, "HH:mm");
            } else {
                dateTime = DateUtil.formatMillis(timeMillis, "MM月dd日");
            }
            holder.timeView.setText(dateTime);
        }

        @Override
        public int getItemCount() {
            return announcements.size();
        }
    }

    /**
     * The three TextView fields are set by inflateHolder after construction, not by this
     * constructor.
     */
    private class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
        }
    }
}
