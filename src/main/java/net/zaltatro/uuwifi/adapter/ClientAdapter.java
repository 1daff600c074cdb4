/*
 * Lists the clients in a device-info response, one row each with a display name, IP and MAC. The
 * name comes from looking the MAC up through the app's name lookup, turning that result into a
 * brand through AppUtils, and appending the row's 1-based number. Rows reuse views through a
 * ClientViewHolder kept as the view tag, and refresh asks the list to rebind after the caller has
 * changed the shared list.
 */
package net.zaltatro.uuwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;

public class ClientAdapter extends BaseAdapter {

    private List<DeviceInfoBean.DataBean.ClientsBean> clients = new ArrayList<>();

    public ClientAdapter(List<DeviceInfoBean.DataBean.ClientsBean> clients) {
        this.clients = clients;
    }

    /**
     * Needed after the caller edits the list passed to the constructor, because the adapter reads
     * that same list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int position) {
        if (clients.size() > position) {
            return clients.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClientViewHolder holder;
        if (convertView == null) {
            holder = new ClientViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_info, parent, false);
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.layoutView = convertView.findViewById(R.id.ll_client_info);
            holder.typeView = convertView.findViewById(R.id.tv_type);
            holder.ipView = convertView.findViewById(R.id.tv_ip);
            holder.macView = convertView.findViewById(R.id.tv_mac);

            convertView.setTag(holder);
        } else {
            holder = (ClientViewHolder) convertView.getTag();
        }

        if (clients.size() < position) {
            LogWriter.getInstance().error("Device Client Adapter lst size < postion");
            return null;
        }

        DeviceInfoBean.DataBean.ClientsBean client = clients.get(position);
        String ip = client.getIP();
        String mac = client.getMAC();
        // A null lookup result is replaced with an empty string, so getPhoneBrand never receives
        // null.
        String macCache = AppServices.getNameLookup().getCompanyByMac(mac);
        String name = AppUtils.getPhoneBrand(macCache == null ? "" : macCache);

        // Example: the row at position 0 gets " (1)" appended to the brand, and the row at
        // position 4 gets " (5)".
        name = name + " (" + (position + 1) + ")";
        holder.nameView.setText(name);
        holder.ipView.setText(ip);
        holder.macView.setText(mac);

        return convertView;
    }

    private class ClientViewHolder {
        private TextView nameView;
        private LinearLayout layoutView;
        private TextView typeView;
        private TextView ipView;
        private TextView macView;
    }
}
