/*
 * Shows one row per day of data usage, with the day's date and the amount followed by "M". getView
 * inflates item_day_usage only when there is no view to reuse, keeps the two text views in a
 * DayUsageViewHolder tag, and fills them from the item at the position.
 */
package net.zaltatro.uuwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.app.util.DateUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.bean.DayUsageBean;

public class DayUsageAdapter extends ArrayAdapter<DayUsageBean.UsageBean> {

    private Context context;
    private int layoutResId;
    private List<DayUsageBean.UsageBean> usageList;

    public DayUsageAdapter(Context context, int layoutResId, List<DayUsageBean.UsageBean> usageList) {
        super(context, layoutResId, usageList);
        this.context = context;
        this.layoutResId = layoutResId;
        this.usageList = usageList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayUsageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_day_usage, parent, false);
            holder = new DayUsageViewHolder();
            holder.dateView = convertView.findViewById(R.id.tv_day_usage_date);
            holder.countView = convertView.findViewById(R.id.tv_day_usage_count);
            convertView.setTag(holder);
        } else {
            holder = (DayUsageViewHolder) convertView.getTag();
        }

        // Reads the caller's list directly; the position must lie within it.
        DayUsageBean.UsageBean item = usageList.get(position);

        // The millisecond timestamp is shown as year-month-day only, dropping the time of day.
        holder.dateView.setText(DateUtil.formatMillis(item.getDate(), "yyyy-MM-dd"));
        // Example: a getDataTT of 120 is shown as "120M".
        holder.countView.setText(item.getDataTT() + "M");
        return convertView;
    }

    private class DayUsageViewHolder {
        TextView dateView;
        TextView countView;
    }
}
