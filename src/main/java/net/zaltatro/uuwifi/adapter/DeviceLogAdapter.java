/*
 * Backs an expandable list of log files, where each group is a name in groups and its children are
 * the files stored under that same name in childrenMap. Group rows offer a download-all action and
 * child rows a single-file download, both reported through OnLogClickListener with the group name
 * and, for a file, its name. updateData replaces both structures together and then refreshes,
 * which keeps the group names and the map keys in step.
 */
package net.zaltatro.uuwifi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.bean.DeviceLogFileBean;

public class DeviceLogAdapter extends BaseExpandableListAdapter {

    private OnLogClickListener listener;

    private List<String> groups = new ArrayList<>();
    /**
     * Keys must equal the strings in groups; a group with no key here has zero children.
     */
    private Map<String, List<DeviceLogFileBean.LogFile>> childrenMap = new HashMap<>();

    public DeviceLogAdapter(List<String> groups, Map<String, List<DeviceLogFileBean.LogFile>> childrenMap) {
        this.groups = groups;
        this.childrenMap = childrenMap;
    }

    public void updateData(List<String> groups, Map<String, List<DeviceLogFileBean.LogFile>> childrenMap) {
        this.groups = groups;
        this.childrenMap = childrenMap;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group missing from the map counts as having no children instead of failing.
        return childrenMap.get(groups.get(groupPosition)) != null ? childrenMap.get(groups.get(groupPosition)).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this has no missing-key check, so it relies on being asked only
        // for children that count reported.
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change when the data is replaced, so they are declared
        // unstable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates a fresh row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_log_group, parent, false);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView downAllView = view.findViewById(R.id.tv_down_all);

        nameView.setText(groups.get(groupPosition));
        downAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The group name is read when clicked, from whatever list is current at that
                    // moment.
                    listener.onGroupDownload(groups.get(groupPosition));
                }
            }
        });

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_log_child, null);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView downView = view.findViewById(R.id.tv_down);

        // The file name, unlike the group name, is fixed when the row is built and captured by the
        // click handler.
        final String fileName = childrenMap.get(groups.get(groupPosition)).get(childPosition).getName();
        nameView.setText(fileName);
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogFileDownload(groups.get(groupPosition), fileName);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnLogClickListener(OnLogClickListener listener) {
        this.listener = listener;
    }

    public interface OnLogClickListener {
        void onGroupDownload(String group);

        void onLogFileDownload(String group, String fileName);
    }
}
