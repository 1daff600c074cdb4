/*
 * Drives a RecyclerView of contacts grouped by initial, each row bound through data binding from a
 * DetailedEntry. bindContact turns a ContactBean into an entry with buildContactItem, which asks
 * getItemViewType whether the row opens a new letter group and reads the current ViewMode to set
 * the match flag. A letter-to-position map supplied from outside is read by getPositionForLetter.
 * Clicks on the row, delete, dial and message views all go to one ItemClickListener with the
 * holder's position at the moment of the click.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zaltatro.app.bean.ContactBean;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppConstants;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.binding.ItemContactListBinding;
import net.zaltatro.uuwifi.listener.ItemClickListener;
import net.zaltatro.uuwifi.listener.ViewMode;
import net.zaltatro.uuwifi.menu.DetailedEntry;

public class ContactAdapter extends RecyclerView.Adapter {

    private List<ContactBean> contacts = new ArrayList<>();

    private Map<Character, Integer> letterIndex = new HashMap<>();

    private ItemClickListener listener;

    /**
     * Overwritten on every build from the row position, so it only holds the slot used by the last
     * row built.
     */
    private int colorIndex = -1;

    private ViewMode mode = ViewMode.NORMAL;


    public ContactAdapter(List<ContactBean> contacts) {
        this.contacts = contacts;
    }

    /**
     * Call after changing the list given to the constructor, which the adapter reads directly.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setLetterIndex(Map<Character, Integer> letterIndex) {
        this.letterIndex = letterIndex;
    }

    /**
     * Affects only rows bound afterwards; nothing is rebound here.
     */
    public void setMode(ViewMode mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout; the type only keeps first-of-group rows and other
        // rows in separate recycling pools.
        return createHolder(parent, viewType);
    }

    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        ItemContactListBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_contact_list, parent, false);
        return new ContactViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContact((ContactViewHolder) holder, position);
    }

    /**
     * Out-of-range positions return before anything is bound; unnamed contacts clear the row's contact.
     */
    public void bindContact(final ContactViewHolder holder, final int position) {
        ContactBean contact = null;
        if (contacts.size() > position) {
            contact = contacts.get(position);
        }
        if (contact == null) {
            return;
        }
        DetailedEntry entry = buildContactItem(contact, position);
        if (entry == null) {
            holder.getBinding().setContact(null);
            return;
        }
        holder.getBinding().setContact(entry);
        // A new handler is set on each bind and reads getAdapterPosition when clicked, so a row
        // that has moved reports its current position, not the one it was bound at.
        holder.getBinding().setClickHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Adapter", "view id:" + v.getId());
                // Clicks are dropped until setListener has been called.
                if (listener == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.ll_item:
                        listener.onItemClick(v, holder.getAdapterPosition());
                        break;
                    case R.id.ll_delete:
                        listener.onDeleteClick(v, holder.getAdapterPosition());
                        break;
                    case R.id.iv_dialer:
                        listener.onDialerClick(v, holder.getAdapterPosition());
                        break;
                    case R.id.iv_msg:
                        listener.onMessageClick(v, holder.getAdapterPosition());
                        break;
                }
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((ContactViewHolder) holder);
    }

    public void releaseHolder(ContactViewHolder holder) {
        super.onViewRecycled(holder);
        holder.getBinding().coordinatorLayout.sync();
    }

    // 1: first item of a letter group, 0: same group as the previous item
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        // Compares each contact's initial with the one before it. Example: initials A, A, B give
        // types 1, 0, 1; position 0 is always 1.
        return contacts.get(position).getInitial() == contacts.get(position - 1).getInitial() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Returns null for a contact with no name, which bindContact turns into a cleared row.
     * Otherwise the badge letter is the upper-cased first character of the name, the index is the
     * contact's initial as a string, the seventh argument is true only in MATCH mode, and the last
     * argument is true only for the first row of a letter group.
     */
    private DetailedEntry buildContactItem(ContactBean contact, int position) {
        DetailedEntry entry = null;
        String name = "";
        char letter;
        String phone = "";
        String index = "";
        if (!TextUtils.isEmpty(contact.getName())) {
            name = contact.getName();
            letter = name.toUpperCase().charAt(0);
            if (contact.getPhones() != null) {
                // Only the first number of the phone list is shown; with no list the phone stays
                // empty.
                phone = contact.getPhones().get(0);
            }
            index = String.valueOf(contact.getInitial());
            // Colors cycle by position: with five theme colors, position 7 takes color 2.
            colorIndex = position % AppConstants.ThemeConfig.themeColors.length;
            if (getItemViewType(position) == 1) {
                if (mode == ViewMode.NORMAL) {
                    entry = new DetailedEntry(false, false, letter, AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[colorIndex]),
                            name, phone, false, index, true);
                } else if (mode == ViewMode.MATCH) {
                    entry = new DetailedEntry(false, false, letter, AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[colorIndex]),
                            name, phone, true, index, true);
                }
            } else {
                if (mode == ViewMode.NORMAL) {
                    entry = new DetailedEntry(false, false, letter, AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[colorIndex]),
                            name, phone, false, index, false);
                } else if (mode == ViewMode.MATCH) {
                    entry = new DetailedEntry(false, false, letter, AppUtils.createOvalDrawable(AppConstants.ThemeConfig.themeColors[colorIndex]),
                            name, phone, true, index, false);
                }

            }
        }
        return entry;
    }

    /**
     * Returns -1 when no map is set or the letter has no entry.
     */
    public int getPositionForLetter(char letter) {
        if (letterIndex != null && letterIndex.containsKey(letter)) {
            return letterIndex.get(letter);
        }
        return -1;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {

        private ItemContactListBinding binding;

        ContactViewHolder(ItemContactListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public ItemContactListBinding getBinding() {
            return binding;
        }
    }
}
