/*
 * Lists data packages with an icon, name, price and optional description, and tracks one selected
 * package. getView picks the icon and price format from the package type, outlines the row whose
 * position equals selectedIndex when highlighting is on, and on a click records that position and
 * hands the package to the OnSelectListener. getSelectedIndex reads that stored selection back,
 * and the highlight and description setters only change how rows look the next time they are
 * bound.
 */
package net.zaltatro.uuwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.util.FormatUtils;

public class DataPackageAdapter extends ArrayAdapter<DataPackageBean.DpBean> {

    private Context context;
    private int layoutResId;
    private List<DataPackageBean.DpBean> dpList;

    private OnSelectListener listener;

    /**
     * -1 matches no position, so until something is selected no row is highlighted.
     */
    private int selectedIndex = -1;
    private boolean highlightSelected = true;
    private boolean showDesc = false;

    public DataPackageAdapter(Context context, int layoutResId, List<DataPackageBean.DpBean> dpList) {
        super(context, layoutResId, dpList);
        this.context = context;
        this.layoutResId = layoutResId;
        this.dpList = dpList;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Nothing is redrawn here; the list must rebind for the highlight to move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setHighlightSelected(boolean highlightSelected) {
        this.highlightSelected = highlightSelected;
    }

    public void setShowDesc(boolean showDesc) {
        this.showDesc = showDesc;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reads the caller's list directly; the position must lie within it.
        final DataPackageBean.DpBean item = dpList.get(position);

        PackageViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's layout parameters are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            holder = new PackageViewHolder();
            holder.iconView = convertView.findViewById(R.id.iv_data_package_icon);
            holder.nameView = convertView.findViewById(R.id.tv_data_package_name);
            holder.priceView = convertView.findViewById(R.id.tv_data_package_price);
            holder.descView = convertView.findViewById(R.id.tv_data_package_desc);
            holder.containerView = convertView.findViewById(R.id.ll_data_package);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        // Type "M" in either letter case uses the flow icon and formatYuanFromFenAlt; every other
        // type uses the time icon and formatYuanFromFen.
        if (item.getDataPkgType().equalsIgnoreCase("M")) {
            holder.iconView.setImageResource(R.drawable.icon_flow_package);
            holder.priceView.setText(FormatUtils.formatYuanFromFenAlt(item.getPrice()));
        } else {
            holder.iconView.setImageResource(R.drawable.icon_time_package_rect);
            holder.priceView.setText(FormatUtils.formatYuanFromFen(item.getPrice()));
        }

        holder.nameView.setText(item.getName());
        // The description view is only made visible when showDesc is true.
        if (showDesc) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(item.getDesc());
        }
        if (highlightSelected && position == selectedIndex){
            holder.containerView.setBackgroundResource(R.drawable.bg_buy_frame);
        }else {
            holder.containerView.setBackgroundResource(R.drawable.layer_list_package_bg);
        }
        holder.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index is stored only when a listener is set, and nothing is redrawn
                    // here; the new highlight appears once rows are bound again.
                    selectedIndex = position;
                    listener.onSelect(item);
                }
            }
        });

        return convertView;
    }

    private class PackageViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView priceView;
        public TextView descView;
        //选中时显示的容器布局，用于改变背景
        public LinearLayout containerView;
    }

    public interface OnSelectListener {
        void onSelect(DataPackageBean.DpBean dpBean);
    }
}
