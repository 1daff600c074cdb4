/*
 * Shows a list of call records as rows with a direction icon, a formatted timestamp and a
 * duration. getView inflates a row only when there is none to reuse, keeps its three views in a
 * CallLogHolder stored as the view's tag, and refills them from the record at that position. The
 * adapter reads the list it was given, so changes to that list show once the list view asks for
 * rows again.
 */
package net.zaltatro.uuwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.nuorui.R;

public class CallLogAdapter extends BaseAdapter {

    private List<CallLog2> records = new ArrayList<>();

    public CallLogAdapter(List<CallLog2> records) {
        // Keeps the caller's list reference itself, so the default empty list is replaced here.
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (records.size() > position) {
            return records.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CallLogHolder holder;
        // With no view to reuse, a row is inflated and its views are looked up once; later calls
        // read them back from the tag instead of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_detail_calllog, parent, false);
            holder = new CallLogHolder();
            holder.iconView = convertView.findViewById(R.id.iv_type);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            holder.durationView = convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else {
            holder = (CallLogHolder) convertView.getTag();
        }

        CallLog2 record = null;
        if(records.size()>position){
            record = records.get(position);
        }
        // A position past the end of the list yields no view at all.
        if (record == null) {
            return null;
        }
        // 1 for incoming; 2 for outgoing; 3 for not answer
        switch (record.getType()) {
            case 1:
                holder.iconView.setImageResource(R.drawable.icon_call_in);
                break;
            case 2:
                holder.iconView.setImageResource(R.drawable.icon_call_out);
                break;
            case 3:
                holder.iconView.setImageResource(R.drawable.icon_call_miss);
                break;
            // Any type other than 1, 2 or 3 falls back to the incoming icon.
            default:
                holder.iconView.setImageResource(R.drawable.icon_call_in);
                break;
        }
        String time = DateUtil.formatMillis(record.getDate(), "yyyy-MM-dd HH:mm:ss");
        holder.timeView.setText(time);
        String duration = "--";
        // A duration of -1 is shown as "--"; any other value is cast to int and passed to
        // StringUtil.formatDuration.
        if (record.getDuration() != -1) {
            duration = StringUtil.formatDuration((int) record.getDuration());
        }
        holder.durationView.setText(duration);

        return convertView;
    }

    private class CallLogHolder {
        ImageView iconView;
        TextView timeView;
        TextView durationView;
    }
}
