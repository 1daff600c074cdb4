/*
 * Shows a list of CallLog2 records in a RecyclerView, with each row inflated through data binding
 * from item_dialer_list. onBindViewHolder turns a record into a FullEntry via buildEntry and
 * attaches one click handler that routes row, delete, message and dial taps to the
 * ItemClickListener by view id. getItemViewType compares each record's yyyy-MM-dd date with the
 * previous record's date, and buildEntry uses that result to decide whether the row opens a date
 * group. Records with the same date therefore need to sit next to each other in the list. The
 * constructor keeps a reference to the list passed in, and that list's size drives getItemCount.
 */
package net.zaltatro.uuwifi.adapter;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.bean.CallLog2;
import net.zaltatro.app.lookup.CallLogManager;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.binding.ItemDialerListBinding;
import net.zaltatro.uuwifi.listener.ItemClickListener;
import net.zaltatro.uuwifi.menu.FullEntry;

public class CallLogAdapter2 extends RecyclerView.Adapter<CallLogAdapter2.CallLogViewHolder> {
    private List<CallLog2> callLogs = new ArrayList<>();
    private ItemClickListener listener;
    /**
     * Written by buildEntry on every bind and read only later in that same call, so it holds the
     * colour index of the last row built.
     */
    private int avatarColorIndex = -1;

    public CallLogAdapter2(List<CallLog2> items) {
        this.callLogs = items;
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemDialerListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_dialer_list, parent, false);
        return new CallLogViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final CallLogViewHolder holder, final int position) {
        CallLog2 item = null;
        if (callLogs.size() >= position) {
            item = callLogs.get(position);
        }

        if (null != item) {
            holder.getBinding().setItem(buildEntry(item, position));
            // A new handler is set on each bind. It reads holder.getAdapterPosition() at tap time
            // rather than the bound position, so a row that has moved since binding reports its
            // current index. Taps do nothing while no listener has been set.
            holder.getBinding().setClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        switch (v.getId()) {
                            case R.id.rl_item:
                                listener.onItemClick(v, holder.getAdapterPosition());
                                break;
                            case R.id.ll_delete:
                                listener.onDeleteClick(v, holder.getAdapterPosition());
                                break;
                            case R.id.iv_msg:
                                listener.onMessageClick(v, holder.getAdapterPosition());
                                break;
                            case R.id.iv_dialer:
                                listener.onDialerClick(v, holder.getAdapterPosition());
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onViewRecycled(CallLogViewHolder holder) {
        super.onViewRecycled(holder);
        // Calls sync on the row's swipe layout as the holder goes back to the pool, before the
        // holder is bound to another record.
        holder.getBinding().swipeLayout.sync();
    }

    /**
     * 2 starts a new date group, 3 continues the date of the previous item.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2;
        } else {
            CallLog2 mCurrentItem = callLogs.get(position);
            CallLog2 mPreItem = callLogs.get(position - 1);

            String currentDate = DateUtil.formatMillis(mCurrentItem.getDate(), "yyyy-MM-dd");
            String preDate = DateUtil.formatMillis(mPreItem.getDate(), "yyyy-MM-dd");
            if (TextUtils.isEmpty(currentDate) || TextUtils.isEmpty(preDate)) {
                return 2;
            } else if (currentDate.equals(preDate)) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    /**
     * Builds the display model for one row. The avatar colour cycles with position: with five
     * theme colours, position 7 uses index 2. With a name, the avatar letter is the name's
     * upper-cased first character. With only a number, the number becomes the name and its first
     * character the letter. With neither, a localised unknown-phone label and 'N' are used. In
     * both fallback cases the number line shows the unknown-contact string.
     */
    private FullEntry buildEntry(CallLog2 item, int position) {
        avatarColorIndex = position % AppConstants.ThemeConfig.themeColors.length;

        String name;
        String number;
        char letter;
        if (!TextUtils.isEmpty(item.getName())) {
            name = item.getName();
            number = item.getNumber();
            letter = name.toUpperCase().charAt(0);
        } else {
            if (!TextUtils.isEmpty(item.getNumber())) {
                name = item.getNumber();
                letter = name.charAt(0);
            } else {
                name = AppUtil.getAppContext().getString(R.string.unknown_phone);
                letter = 'N';
            }
            number = AppUtil.getAppContext().getResources().getString(R.string.unknown_contact);
        }

        Drawable drawable;
        // Types 1, 2 and 3 choose the incoming, outgoing and missed icons; any other type falls
        // back to the incoming icon.
        switch (item.getType()) {
            case 1:
                drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.icon_call_in);
                break;
            case 2:
                drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.icon_call_out);
                break;
            case 3:
                drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.icon_call_miss);
                break;
            default:
                drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.icon_call_in);
                break;
        }

        String time = CallLogManager.getInstance().getFormatDuration(item.getDuration());
        String date = DateUtil.formatMillis(item.getDate(), "yyyy-MM-dd HH:mm:ss");
        // The group label is the call's day, replaced by the localised today or yesterday text
        // when the date falls on one of those days.
        String group = DateUtil.formatMillis(item.getDate(), "yyyy-MM-dd");
        if (AppUtils.isSameDay(group, "yyyy-MM-dd")) {
            group = AppUtil.getAppContext().getString(R.string.day_today);
        } else if (AppUtils.isSameDayYesterday(group, "yyyy-MM-dd")) {
            group = AppUtil.getAppContext().getString(R.string.day_yesterday);
        }

        // The two constructions differ only in the header flag, which is true when getItemViewType
        // reports the start of a new date group. The last argument is true for records with a
        // negative id.
        if (getItemViewType(position) == 2) {
            return new FullEntry(false, false, AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[avatarColorIndex]), letter, name,
                    drawable, number, time, date, group, true, item.getId() < 0);
        } else {
            return new FullEntry(false, false, AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[avatarColorIndex]), letter, name,
                    drawable, number, time, date, group, false, item.getId() < 0);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the inflated binding so the bind and recycle steps can reach the row's variables and
     * swipe layout.
     */
    public static class CallLogViewHolder extends RecyclerView.ViewHolder {
        private ItemDialerListBinding binding;

        CallLogViewHolder(ItemDialerListBinding itemView) {
            super(itemView.getRoot());
            this.binding = itemView;
        }

        public ItemDialerListBinding getBinding() {
            return binding;
        }
    }

}
