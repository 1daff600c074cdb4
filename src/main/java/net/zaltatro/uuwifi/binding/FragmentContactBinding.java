/*
 * Binds a contact list screen to a NotifySettings object. The object drives a section header's
 * text and visibility, a divider's visibility and the visibility of an embedded title bar, while
 * the list, side bar, search view and empty view are exposed as typed fields. Two local fields are
 * observed: 0 is the embedded title binding, and 1 is the settings object set through
 * setContactInfo. Property changes set separate dirty bits, and executeBindings recomputes only
 * the values whose masks overlap them, then always runs the embedded binding's own updates.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.TextView;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.menu.NotifySettings;

public class FragmentContactBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        // Eight slots. The root at 0 includes view_title, whose binding sits at slot 3. Slots 1
        // and 2 are the divider and section title, found by binding tags, and the ids fill slots 4
        // to 7.
        includedLayouts = new android.databinding.ViewDataBinding.IncludedLayouts(8);
        includedLayouts.setIncludes(0, new String[]{"view_title"}, new int[]{3}, new int[]{R.layout.view_title});
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.view_search, 4);
        viewsWithIds.put(R.id.recycler_view, 5);
        viewsWithIds.put(R.id.side_bar, 6);
        viewsWithIds.put(R.id.tv_lst_empty, 7);
    }

    // views
    private final android.widget.LinearLayout rootView;
    public final android.support.v7.widget.RecyclerView contactList;
    public final net.zaltatro.app.view.SideBar sideBar;
    public final ViewTitleBinding titleInclude;
    public final TextView sectionTitle;
    public final TextView emptyView;
    public final net.zaltatro.app.view.SearchView searchView;
    public final View divider;
    // variables
    private NotifySettings contactInfo;
    /**
     * Bits: 0x1 means the title binding changed, 0x2 the settings object, 0x4, 0x8, 0x10 and 0x20
     * single properties, and 0x40 a full refresh.
     */
    private long dirtyFlags = -1;

    public FragmentContactBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Two observed local fields: 0 for the embedded title binding and 1 for the settings
        // object.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includedLayouts, viewsWithIds);
        this.rootView = (android.widget.LinearLayout) bindings[0];
        this.rootView.setTag(null);
        this.contactList = (android.support.v7.widget.RecyclerView) bindings[5];
        this.sideBar = (net.zaltatro.app.view.SideBar) bindings[6];
        this.titleInclude = (ViewTitleBinding) bindings[3];
        setContainedBinding(this.titleInclude);
        this.sectionTitle = (TextView) bindings[2];
        this.sectionTitle.setTag(null);
        this.emptyView = (TextView) bindings[7];
        this.searchView = (net.zaltatro.app.view.SearchView) bindings[4];
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is part of every mask in executeBindings, so it recomputes all four outputs;
            // the title binding is invalidated separately.
            dirtyFlags = 0x40L;
        }
        titleInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending updates inside the title binding count as pending here as well.
        if (titleInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void setContactInfo(NotifySettings contactInfo) {
        // Watches the new settings object under local field 1 in place of the previous one.
        updateRegistration(1, contactInfo);
        this.contactInfo = contactInfo;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onTitleChanged((ViewTitleBinding) object, fieldId);
            case 1:
                return onContactInfoChanged((NotifySettings) object, fieldId);
        }
        return false;
    }

    private boolean onTitleChanged(ViewTitleBinding Title, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    /**
     * Maps a property id to a bit: 0 (the whole object) sets 0x2, 6 sets 0x20, 7 sets 0x4, 9 sets
     * 0x8 and 28 sets 0x10. Other ids return false.
     */
    private boolean onContactInfoChanged(NotifySettings ContactInfo, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            case 6:
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            case 7:
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            case 9:
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            case 28:
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean contactConnected = false;
        int titleContactVisibility = 0;
        String contactMessage = null;
        int titleAlertVisibility = 0;
        int dividerVisibility = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        NotifySettings contactInfo = this.contactInfo;
        // 0x7e covers the settings-object, property and full-refresh bits. Bit 0x1 on its own
        // skips these reads, because a title change needs only executeBindingsOn below.
        if ((dirtyFlags & 0x7eL) != 0) {
            // 0x52 covers the object, property 28 or a refresh, and selects the message used as
            // the section title text.
            if ((dirtyFlags & 0x52L) != 0) {
                if (contactInfo != null) {
                    contactMessage = contactInfo.getMessage();
                }
            }
            // 0x62 covers the object, property 6 or a refresh; isConnected picks the section
            // title's visibility. A null settings object leaves the value false, so the header is
            // GONE.
            if ((dirtyFlags & 0x62L) != 0) {
                if (contactInfo != null) {
                    contactConnected = contactInfo.isConnected();
                }
                if ((dirtyFlags & 0x62L) != 0) {
                    if (contactConnected) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                titleContactVisibility = contactConnected ? View.VISIBLE : View.GONE;
            }
            // 0x4a covers the object, property 9 or a refresh; isNotifyEnabled shows or hides the
            // whole embedded title bar.
            if ((dirtyFlags & 0x4aL) != 0) {
                boolean notifySettings = false;
                if (contactInfo != null) {
                    notifySettings = contactInfo.isNotifyEnabled();
                }
                if ((dirtyFlags & 0x4aL) != 0) {
                    if (notifySettings) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                titleAlertVisibility = notifySettings ? View.VISIBLE : View.GONE;
            }
            // 0x46 covers the object, property 7 or a refresh; isSoundEnabled controls the
            // divider. Worked case: property 7 alone sets 0x4, and 0x4 & 0x46 is the only nonzero
            // test, so only the divider changes.
            if ((dirtyFlags & 0x46L) != 0) {
                boolean soundEnabled = false;
                if (contactInfo != null) {
                    soundEnabled = contactInfo.isSoundEnabled();
                }
                if ((dirtyFlags & 0x46L) != 0) {
                    if (soundEnabled) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                dividerVisibility = soundEnabled ? View.VISIBLE : View.GONE;
            }
        }
        if ((dirtyFlags & 0x4aL) != 0) {
            // The visibility is applied to the included layout's root view, so the title bar is
            // hidden as a whole.
            this.titleInclude.getRoot().setVisibility(titleAlertVisibility);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sectionTitle, contactMessage);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            this.sectionTitle.setVisibility(titleContactVisibility);
        }
        if ((dirtyFlags & 0x46L) != 0) {
            this.divider.setVisibility(dividerVisibility);
        }
        // This runs on every pass, so pending updates inside the title binding are applied even
        // when no settings bit was set.
        executeBindingsOn(this.titleInclude);
    }
    public static FragmentContactBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Throws unless the root still carries this layout's tag, which the constructor clears
        // after use.
        if (!"layout/fragment_contact_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentContactBinding(component, view);
    }
}
