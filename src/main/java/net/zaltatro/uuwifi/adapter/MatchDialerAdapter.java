/*
 * Shows contacts that match a dialer search, each row bound from a SimpleEntry holding a colored
 * badge, a letter, a title and a phone. buildItem picks the phone through ContactBean.findPhone
 * with the current keyword, so setKeyword has to come before rows are bound for the shown numbers
 * to follow the search. Row clicks go to the ItemClickListener that ContactAdapter also uses, and
 * only onItemClick is called here.
 */
package net.zaltatro.uuwifi.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.binding.ItemMatchDialerListBinding;
import net.zaltatro.uuwifi.listener.ItemClickListener;
import net.zaltatro.uuwifi.menu.SimpleEntry;

public class MatchDialerAdapter extends RecyclerView.Adapter {

    private ItemClickListener listener;

    private List<ContactBean> contacts = new ArrayList<>();

    /**
     * Empty until setKeyword is called; buildItem passes it to findPhone for every row.
     */
    private String keyword = "";

    private int colorIndex = -1;

    public MatchDialerAdapter(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MatchViewHolder createHolder(ViewGroup parent, int viewType) {
        ItemMatchDialerListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_match_dialer_list, parent, false);
        return new MatchViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMatch((MatchViewHolder) holder, position);
    }

    public void setKeyword(String keyword) {
        // Nothing is rebound here; rows must be refreshed for the new keyword to show.
        this.keyword = keyword;
    }

    public void bindMatch(final MatchViewHolder holder, final int position) {
        ContactBean contact = null;
        if (contacts.size() > position) {
            contact = contacts.get(position);
        }
        if (contact == null) {
            return;
        }

        SimpleEntry item = buildItem(contact, position);
        holder.getBinding().setItem(item);
        // The handler is set on the row root, and the switch only reacts when the clicked view's
        // id is rl_match_item, reporting the holder's position at click time.
        holder.getBinding().rlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Adapter", "view id:" + v.getId());
                if (listener == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.rl_match_item:
                        listener.onItemClick(v, holder.getAdapterPosition());
                        break;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private SimpleEntry buildItem(ContactBean contact, int position) {
        char letter;
        String phone = "";
        String title;
        // Example: with five theme colors, row 6 uses color 1; the field only keeps the slot of
        // the last row built.
        colorIndex = position % AppConstants.ThemeConfig.themeColors.length;
        if (TextUtils.isEmpty(contact.getName())) {
            // A contact without a name shows its matching number as the title, and the badge
            // letter becomes 'N' when no number matches either.
            title = contact.findPhone(keyword);
            if (!TextUtils.isEmpty(title)) {
                letter = title.toUpperCase().charAt(0);
            } else {
                letter = 'N';
            }
        } else {
            // A named contact shows the name as the title and the matching number underneath.
            title = contact.getName();
            phone = contact.findPhone(keyword);
            // hide the phone when it is the same as the shown name
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(title) && phone.equals(title)) {
                phone = "";
            }
            letter = title.toUpperCase().charAt(0);
        }

        return new SimpleEntry(AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[colorIndex]), letter, title, phone);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static class MatchViewHolder extends RecyclerView.ViewHolder {

        private ItemMatchDialerListBinding binding;

        MatchViewHolder(ItemMatchDialerListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public ItemMatchDialerListBinding getBinding() {
            return binding;
        }
    }

}
