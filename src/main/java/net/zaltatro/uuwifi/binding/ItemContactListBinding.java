/*
 * Binds one contact row. setContact() registers a DetailedEntry as observed local field 0, and
 * setClickHandler() stores a listener. executeBindings() copies the entry's title, subtitle,
 * description, shortcut, icon, enabled, checked and selected values into the row's text views,
 * check box and letter background. The included item_background_swipe layout is created by
 * mapBindings as a child ItemBackgroundSwipeBinding. invalidateAll(), hasPendingBindings() and
 * executeBindings() each forward to that child, and the click handler is passed down to it.
 */
package net.zaltatro.uuwifi.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.app.view.swipemaker.SwipeLayout;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.menu.DetailedEntry;
import net.zaltatro.uuwifi.view.BothSideCoordinatorLayout;

/**
 * Binds one DetailedEntry row and embeds an item_background_swipe include. Each setter and each
 * property change ORs one bit into mDirtyFlags, and executeBindings() updates only the views whose mask is hit.
 */
public class ItemContactListBinding extends android.databinding.ViewDataBinding {
    /**
     * Sized to the 10 slots mapBindings fills; setIncludes below registers one include inside the
     * view in slot 2.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(10);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ItemBackgroundSwipeBinding itemBackgroundSwipe;
    public final CheckBox checkBox;
    public final BothSideCoordinatorLayout coordinatorLayout;
    public final SwipeLayout swipeLayout;
    public final LinearLayout contentLayout;
    private final LinearLayout rootLayout;
    public final TextView letterView;
    public final TextView subtitleView;
    public final TextView nameView;
    public final TextView detailView;
    private DetailedEntry contact;
    private View.OnClickListener clickHandler;
    /**
     * Bits: 0x1 contact replaced, 0x2 include field 0, 0x4 click handler, 0x8 description, 0x10
     * isEnabled, 0x20 selected, 0x40 iconDrawable, 0x80 shortcut, 0x100 title, 0x200 subtitle,
     * 0x400 isChecked, 0x800 rebind all. Bits from 0x1000 up appear only in executeBindings()'s local copy.
     */
    private long mDirtyFlags = -1L;
    static {
        // The include sits under the view in slot 2 and gets slot 8; its layout resource tells
        // mapBindings which child binding to create there.
        sIncludes.setIncludes(2
            , new String[] {"item_background_swipe"}
            , new int[] {8}
            , new int[] {R.layout.item_background_swipe});
        // foregroundView is the only view found by id; it lands in slot 9 and becomes swipeLayout.
        sViewsWithIds.put(R.id.foregroundView, 9);
    }
    public ItemContactListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 2 local fields: id 0 for the contact and id 1 for the include, matching the switch in
        // onFieldChange(int, Object, int).
        super(bindingComponent, root, 2);
        // Puts the child binding in slot 8 and the views in slots 0 to 7 and 9.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.itemBackgroundSwipe = (ItemBackgroundSwipeBinding) bindings[8];
        setContainedBinding(this.itemBackgroundSwipe);
        this.checkBox = (CheckBox) bindings[4];
        this.checkBox.setTag(null);
        this.coordinatorLayout = (BothSideCoordinatorLayout) bindings[2];
        this.coordinatorLayout.setTag(null);
        this.swipeLayout = (SwipeLayout) bindings[9];
        this.contentLayout = (LinearLayout) bindings[3];
        this.contentLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.letterView = (TextView) bindings[5];
        this.letterView.setTag(null);
        this.subtitleView = (TextView) bindings[1];
        this.subtitleView.setTag(null);
        this.nameView = (TextView) bindings[6];
        this.nameView.setTag(null);
        this.detailView = (TextView) bindings[7];
        this.detailView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                // 0x800 is in every mask in executeBindings(), so the next pass rereads every
                // contact value and reapplies the click handler.
                mDirtyFlags = 0x800L;
        }
        // Also resets the include's flags to 0x2, so its listeners are reapplied when
        // executeBindingsOn() runs it.
        this.itemBackgroundSwipe.invalidateAll();
        requestRebind();
    }
    public boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
            }
            // The include is checked after this binding's lock is released, so this method never
            // holds both objects' locks at once.
            if (itemBackgroundSwipe.hasPendingBindings()) {
                return true;
            }
        return false;
    }
    public void setContact(DetailedEntry contact) {
        // Moves the observation to the new entry as local field 0, so that entry's property
        // changes reach onContactChange().
        updateRegistration(0, contact);
        this.contact = contact;
        synchronized(this) {
            // Example: 0x1 passes the 0xff9 test and every view mask except 0x804. All contact
            // views are refreshed, but the click listeners are not reapplied.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        // Bits accumulate until executeBindings() takes them, so several setter calls made before
        // it runs merge into one pass.
        super.requestRebind();
    }
    public void setClickHandler(View.OnClickListener clickHandler) {
        this.clickHandler = clickHandler;
        synchronized(this) {
            // Bit 0x4 lies outside executeBindings()'s 0xff9 mask, so a handler change alone reads no contact
            // values.
            mDirtyFlags |= 0x4L;
        }
        // Id 11 matches the id that the include's own setClickHandler() reports.
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onContactChange((DetailedEntry) object, fieldId);
            case 1 :
                return onItemBackgroundChange((ItemBackgroundSwipeBinding) object, fieldId);
        }
        return false;
    }
    // marks the bindings that read the changed property of the contact as dirty
    private boolean onContactChange(DetailedEntry contact, int fieldId) {
        // Only the property ids listed map to a bit; each bit matches one read in executeBindings().
        switch (fieldId) {
            // Property id 0 sets the same bit as setContact(), so every contact view is refreshed.
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 2: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 3: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 4: {
                synchronized(this) {
                    mDirtyFlags |= 0x400L;
                }
                return true;
            }
            case 22: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
            case 23: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
            case 24: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 25: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
            case 26: {
                synchronized(this) {
                    mDirtyFlags |= 0x200L;
                }
                return true;
            }
        }
        // Unlisted ids return false, telling the caller that nothing here depends on them.
        return false;
    }
    /**
     * Only field id 0 of the include sets 0x2. No mask in executeBindings() contains 0x2, so no view in this row
     * changes for it.
     */
    private boolean onItemBackgroundChange(ItemBackgroundSwipeBinding ItemBackgroundSwipe, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null contact the locals keep their defaults. The three texts become null, the
        // check box false, and the letter background null. subtitleView and detailView become
        // GONE, and the letter text becomes String.valueOf of char 0, a one-character string.
        net.zaltatro.uuwifi.menu.DetailedEntry contact = this.contact;
        java.lang.String titleContact = null;
        java.lang.String shortcutContactChImpl = null;
        char shortcutContact = 0;
        android.graphics.drawable.Drawable iconDrawableContact = null;
        boolean selectedContact = false;
        int letterVisibility = 0;
        android.view.View.OnClickListener clickHandler = this.clickHandler;
        java.lang.String descriptionContact = null;
        int detailVisibility = 0;
        java.lang.String subtitleContact = null;
        boolean isEnabledContact = false;
        boolean isCheckedContact = false;

        // 0xff9 covers 0x1, 0x8 through 0x400, and 0x800; a pass caused only by the include's 0x2
        // bit reads nothing from the contact.
        if ((dirtyFlags & 0xff9L) != 0) {


            // Each mask below is 0x800 | 0x1 | one property bit. For example, 0x901 for the title
            // is hit by a full rebind, a new contact or a title change (0x100).
            if ((dirtyFlags & 0x901L) != 0) {

                    if (contact != null) {
                        // read contact.title
                        titleContact = contact.getTitle();
                    }
            }
            if ((dirtyFlags & 0x881L) != 0) {

                    if (contact != null) {
                        // read contact.shortcut
                        shortcutContact = contact.getShortcut();
                    }


                    // read String.valueOf(contact.shortcut)
                    shortcutContactChImpl = java.lang.String.valueOf(shortcutContact);
            }
            // The resulting letterVisibility is applied to subtitleView at the 0x811 step below:
            // an enabled entry shows it, and any other case gives GONE.
            if ((dirtyFlags & 0x811L) != 0) {

                    if (contact != null) {
                        // read contact.isEnabled()
                        isEnabledContact = contact.isEnabled();
                    }
                if((dirtyFlags & 0x811L) != 0) {
                    if(isEnabledContact) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }

                    // read contact.isEnabled() ? View.VISIBLE : View.GONE
                    letterVisibility = ((isEnabledContact) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0xa01L) != 0) {

                    if (contact != null) {
                        // read contact.subtitle
                        subtitleContact = contact.getSubtitle();
                    }
            }
            if ((dirtyFlags & 0x841L) != 0) {

                    if (contact != null) {
                        // read contact.iconDrawable
                        iconDrawableContact = contact.getIconDrawable();
                    }
            }
            // isChecked decides detailView's visibility: true gives VISIBLE, while false or a null
            // contact gives GONE.
            if ((dirtyFlags & 0xc01L) != 0) {

                    if (contact != null) {
                        // read contact.isChecked()
                        isCheckedContact = contact.isChecked();
                    }
                if((dirtyFlags & 0xc01L) != 0) {
                    if(isCheckedContact) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }

                    // read contact.isChecked() ? View.VISIBLE : View.GONE
                    detailVisibility = ((isCheckedContact) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // The description goes to subtitleView, while the subtitle goes to detailView under
            // 0xa01.
            if ((dirtyFlags & 0x809L) != 0) {

                    if (contact != null) {
                        // read contact.description
                        descriptionContact = contact.getDescription();
                    }
            }
            // The check box follows contact.isSelected(), not isChecked().
            if ((dirtyFlags & 0x821L) != 0) {

                    if (contact != null) {
                        // read contact.selected
                        selectedContact = contact.isSelected();
                    }
            }
        }
        // Example: setClickHandler() sets 0x4, which only this mask and the full-rebind bit match.
        // The listener goes to contentLayout and down to the include, whose own setter marks its
        // bit 0x1 before executeBindingsOn() below runs it.
        if ((dirtyFlags & 0x804L) != 0) {
            this.itemBackgroundSwipe.setClickHandler(clickHandler);
            this.contentLayout.setOnClickListener(clickHandler);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, selectedContact);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            // The icon is applied as letterView's background, not as an image.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.letterView, iconDrawableContact);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.letterView, shortcutContactChImpl);
        }
        if ((dirtyFlags & 0x809L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, descriptionContact);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            this.subtitleView.setVisibility(letterVisibility);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, titleContact);
        }
        if ((dirtyFlags & 0xa01L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailView, subtitleContact);
        }
        if ((dirtyFlags & 0xc01L) != 0) {
            this.detailView.setVisibility(detailVisibility);
        }
        // Runs the include's pending bindings after its handler was set above, so a new listener
        // reaches its icons in this same pass.
        executeBindingsOn(this.itemBackgroundSwipe);
    }
    public static ItemContactListBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A null tag or any other tag throws, so only a view tagged with this exact string passes.
        if (!"layout/item_contact_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemContactListBinding(bindingComponent, view);
    }
}
