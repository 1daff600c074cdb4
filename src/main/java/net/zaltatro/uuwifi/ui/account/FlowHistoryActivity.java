/*
 * Shows the bound device's daily data usage as a list that grows backwards in time. Each request
 * asks DeviceUsageApi for pageSize entries starting dayCount days back. Results come back as local
 * broadcasts that UsageReceiver routes to handleDayUsage or handleUsageFail. Pulling to load more
 * widens dayCount by dayStep and queries again. So does a response that adds nothing new while the
 * server total is not yet reached. lastDate keeps already-listed days out, and the list is
 * re-sorted newest first after each batch.
 */
package net.zaltatro.uuwifi.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.adapter.DayUsageAdapter;
import net.zaltatro.uuwifi.account.DeviceUsageApi;
import net.zaltatro.uuwifi.bean.DayUsageBean;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

public class FlowHistoryActivity extends BaseActivity implements View.OnClickListener,
        com.scwang.smartrefresh.layout.listener.OnLoadMoreListener {

    @ViewInject(R.id.iv_left)
    private ImageButton ivLeft;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_account)
    private TextView tvAccount;
    @ViewInject(R.id.tv_sum)
    private TextView tvSum;
    @ViewInject(R.id.rlv_history_flow)
    private SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.lv_history_flow)
    private ListView lvHistoryFlow;
    /**
     * 流量历史请求任务
     */
    private DeviceUsageApi dayUsageRequester;
    /**
     * 流量历史列表适配器
     */
    private DayUsageAdapter adapter;
    /**
     * 广播接收器，接收历史流量广播
     */
    private BroadcastReceiver receiver;
    /**
     * 流量历史列表数据
     */
    private List<DayUsageBean.UsageBean> usageList = new ArrayList<>();
    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 向前查询流量历史的天数
     */
    private int dayCount = 10;
    /**
     * 每页流量历史记录条数
     */
    private int pageSize = 10;
    /**
     * 每页流量历史步长
     */
    private int dayStep = 10;
    /**
     * 上一批数据中第一条记录的日期
     */
    private long lastDate = System.currentTimeMillis();

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_flow_history);
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        ivLeft.setImageResource(R.drawable.icon_common_back);
        tvTitle.setText(R.string.flow_history);
        // The account label falls back to an empty phone number when none is stored.
        String account = Preferences.getString("phonenum", "");
        tvAccount.setText(String.format("%s%s", getString(R.string.account_name), account));
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new DayUsageAdapter(this, R.layout.item_day_usage, usageList);
        lvHistoryFlow.setAdapter(adapter);

        // The receiver is registered before the first query is sent, so the reply broadcast has a
        // listener when it arrives.
        receiver = new UsageReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                IntentUtils.createIntentFilter("ACTION_DAY_USAGE_SUCCESS",
                        "ACTION_DAY_USAGE_FAIL"));
        dayUsageRequester = new DeviceUsageApi();

        deviceId = UUWiFiDataApplication.getBoundDeviceId();
        // First page: with the default dayCount of 10 the window starts 10 days back, and the page
        // size is 10.
        dayUsageRequester.queryDayUsage(deviceId, "", AppUtils.getMillisAfterDays(-dayCount), pageSize);
    }

    @Override
    protected void initListener() {
        ivLeft.setOnClickListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when initData got far enough to create the receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Each load-more widens the window by dayStep, so successive requests start 20, 30, 40
        // days back.
        dayCount = dayCount + dayStep;
        LogWriter.getInstance().debug("mDeviceImpl.getDayUsage   " + dayCount);
        dayUsageRequester.queryDayUsage(deviceId, "", AppUtils.getMillisAfterDays(-dayCount), pageSize);
    }

    /**
     * 处理流量历史请求成功
     *
     * @param intent 请求广播携带的数据
     */
    private void handleDayUsage(Intent intent) {
        List<DayUsageBean.UsageBean> userUsageList = intent.getParcelableArrayListExtra("KEY_DAY_USAGE");
        // The sum extra is the server's total count, defaulting to 0. It is shown in the header
        // and compared with the list size to detect the end.
        int userUsageSum = intent.getIntExtra("KEY_DAY_USAGE_SUM", 0);
        tvSum.setText(getString(R.string.sum_of_mark) + "(" + userUsageSum + ")");
        if (userUsageList != null && userUsageList.size() > 0) {
            // Element 0 is treated as the newest entry and the last element as the oldest. If the
            // oldest is not older than lastDate, the batch holds nothing that is not already listed.
            if (userUsageList.get(userUsageList.size() - 1).getDate() < lastDate) {
                // Walks from the oldest entry to the newest and appends only those older than
                // lastDate; the sort below fixes the final order.
                for (int i = userUsageList.size() - 1; i >= 0; i--) {
                    if (userUsageList.get(i).getDate() < lastDate)
                        usageList.add(userUsageList.get(i));
                }
                // lastDate moves to the oldest date of this batch, and the next batch only
                // contributes entries older than it. It starts at the current time, so the first
                // batch adds everything dated before now.
                lastDate = userUsageList.get(userUsageList.size() - 1).getDate();
                // Sorting the whole list after each append keeps it newest first across batches.
                Collections.sort(usageList, new DateComparator());
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            } else if (usageList.size() == userUsageSum) {
                refreshLayout.finishLoadMore();
                ToastUtil.showShortText(getString(R.string.no_more_data));
            } else {
                // Otherwise the window is widened and queried again without user action, until new
                // entries arrive or the counts match.
                dayCount = dayCount + dayStep;
                LogWriter.getInstance().debug("mDeviceImpl.getDayUsage   " + dayCount);
                dayUsageRequester.queryDayUsage(deviceId, "", AppUtils.getMillisAfterDays(-dayCount), pageSize);
            }
        } else if (usageList.size() == userUsageSum) {
            refreshLayout.finishLoadMore();
            ToastUtil.showShortText(getString(R.string.no_more_data));
        } else {
            dayCount = dayCount + dayStep;
            LogWriter.getInstance().debug("mDeviceImpl.getDayUsage   " + dayCount);
            dayUsageRequester.queryDayUsage(deviceId, "", AppUtils.getMillisAfterDays(-dayCount), pageSize);
        }
    }

    /**
     * 处理流量历史请求失败
     *
     * @param intent 请求广播携带的数据
     */
    private void handleUsageFail(Intent intent) {
        // Only ends the loading indicator; the list and lastDate stay as they were, so the next
        // load-more asks again with a wider window.
        refreshLayout.finishLoadMore();
    }

    /**
     * 流量历史广播接收器
     */
    private class UsageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the two registered ones fall through the switch and are ignored.
            switch (intent.getAction()) {
                case "ACTION_DAY_USAGE_SUCCESS":
                    LogWriter.getInstance().debug("ACTION_DAY_USAGE_SUCCESS");
                    handleDayUsage(intent);
                    break;
                case "ACTION_DAY_USAGE_FAIL":
                    LogWriter.getInstance().debug("ACTION_DAY_USAGE_FAIL");
                    handleUsageFail(intent);
                    break;
            }
        }
    }

    /**
     * 自定义时间比较器
     */
    private class DateComparator implements Comparator {

        /**
         * The raw Comparator casts both arguments, so the list must hold only UsageBean items.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDate((DayUsageBean.UsageBean) lhs, (DayUsageBean.UsageBean) rhs);
        }

        public int compareDate(DayUsageBean.UsageBean lhs, DayUsageBean.UsageBean rhs) {
            // Sorts in descending date order: if rhs is newer the result is 1, so lhs sorts after
            // it; equal dates give 0.
            return (rhs.getDate() > lhs.getDate()) ? 1 : ((rhs.getDate() < lhs.getDate()) ? -1 : 0);
        }
    }

}
