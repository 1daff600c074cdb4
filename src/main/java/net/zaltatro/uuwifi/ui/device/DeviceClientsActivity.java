/*
 * Shows the clients connected to the device, with a label in place of the list when there are
 * none. The list is first filled from the DeviceInfoBean.DataBean passed as "extra_device_info".
 * It is refilled whenever a local "ACTION_CONNECT_DEVICE_SUCCESS" broadcast carries a new bean
 * under "KEY_ACTION_CONNECT_DEVICE". Both paths go through setDeviceInfo, which rewrites the
 * shared clients list in place, refreshes the adapter and switches between the list and the empty
 * label. The receiver is registered in initData and unregistered in onDestroy.
 */
package net.zaltatro.uuwifi.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.adapter.ClientAdapter;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 连接客户端列表页面
 */

public class DeviceClientsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by x.view().inject in initParams; initView and initData read these views, so
     * injection must come first.
     */
    @ViewInject(R.id.iv_left) private ImageView backButton;
    @ViewInject(R.id.tv_title) private TextView titleView;
    @ViewInject(R.id.lst_clients) private ListView clientsList;
    @ViewInject(R.id.tv_lst_empty) private TextView emptyView;

    private ClientAdapter clientsAdapter = null;
    private DeviceInfoBean.DataBean deviceInfo = null;
    /**
     * The adapter is built on this same instance, so updates must change its contents rather than
     * assign a new list, or the adapter would keep showing the old one.
     */
    private List<DeviceInfoBean.DataBean.ClientsBean> clients = new ArrayList<>();

    /**
     * Created with the activity, so it exists before initData registers it.
     */
    private BroadcastReceiver connectReceiver = new ConnectReceiver();

    @Override protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_device_wifi_clients);
        x.view().inject(this);
    }

    @Override protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.wifi_clients_manager);
    }

    @Override protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without the extra, deviceInfo stays null and setDeviceInfo shows the empty label.
        if (IntentUtils.hasExtra(intent, "extra_device_info")) {
            deviceInfo = (DeviceInfoBean.DataBean) intent.getSerializableExtra
                    ("extra_device_info");
        }

        // The adapter must exist before setDeviceInfo, which calls refresh on it.
        clientsAdapter = new ClientAdapter(clients);
        clientsList.setAdapter(clientsAdapter);

        setDeviceInfo(deviceInfo);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, IntentUtils
                .createIntentFilter("ACTION_CONNECT_DEVICE_SUCCESS"));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (connectReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
    }

    private void setDeviceInfo(DeviceInfoBean.DataBean deviceInfo) {
        if (deviceInfo != null) {
            clients.clear();
            // The device's client list is copied into the shared list; an empty list leads to the
            // empty label below.
            clients.addAll(deviceInfo.getClients());

            clientsAdapter.refresh();
            updateEmptyView(clients);
        } else updateEmptyView(null);
    }

    /**
     * 更新空视图显示情况
     */

    private void updateEmptyView(List<DeviceInfoBean.DataBean.ClientsBean> clients) {
        // Null and size zero are treated alike. INVISIBLE keeps the hidden view's layout space,
        // unlike GONE.
        if ((clients == null) || (clients.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
            clientsList.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            clientsList.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: finish(); break;
        }
    }

    @Override protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    private class ConnectReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, final Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_CONNECT_DEVICE_SUCCESS":
                    onConnectDeviceIntent(intent); break;
            }
        }
    }

    private void onConnectDeviceIntent(Intent intent) {
        // Broadcasts without the bean are ignored and the current list stays.
        if (IntentUtils.hasExtra(intent, "KEY_ACTION_CONNECT_DEVICE")) {
            // Storing the bean in the field keeps it in step with what is on screen.
            deviceInfo = (DeviceInfoBean.DataBean) intent.getExtras()
                    .getSerializable("KEY_ACTION_CONNECT_DEVICE");
            setDeviceInfo(deviceInfo);
        }
    }
}
