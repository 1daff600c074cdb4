/*
 * Binds the contact detail layout: a root LinearLayout holding two included layouts (a title bar
 * in slot 1 and a message section in slot 2) and an avatar TextView, and passes a click listener
 * into the message section. setListener records a dirty bit and asks for a rebind. executeBindings
 * later reads and clears the bits under the object lock, pushes the listener only when its bit or
 * the full-invalidation bit is set, and then runs both included bindings. Changes reported by
 * either included binding arrive through onFieldChange as their own bits, so hasPendingBindings
 * checks this object's bits first and then each child.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityContactDetailBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // includes
    public final LayoutPagerBinding contactDetailMsg;
    private final LinearLayout rootLayout;
    public final ViewTitleBinding viewTitle;
    // views
    public final TextView tvAvatar;
    // variables
    private View.OnClickListener listener;


    public ActivityContactDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observed fields, matching the two localFieldId cases handled in
        // onFieldChange.
        super(bindingComponent, root, 2);
        // Four slots: 0 is the root layout, 1 and 2 are the included bindings and 3 is the avatar
        // text view, as set out in the static block.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.contactDetailMsg = (LayoutPagerBinding) bindings[2];
        setContainedBinding(this.contactDetailMsg);
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag the layout put on the root view; setRootTag below then ties the root view
        // to this binding instead.
        this.rootLayout.setTag(null);
        this.viewTitle = (ViewTitleBinding) bindings[1];
        setContainedBinding(this.viewTitle);
        this.tvAvatar = (TextView) bindings[3];
        setRootTag(root);
        // Called last because it invalidates viewTitle and contactDetailMsg, which must already be
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 is the full-invalidation bit; the other bits are 0x1 for a title change, 0x2 for
            // a message-section change and 0x4 for a new listener.
            mDirtyFlags = 0x8L;
        }
        viewTitle.invalidateAll();
        contactDetailMsg.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (viewTitle.hasPendingBindings()) {
            return true;
        }
        if (contactDetailMsg.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void setListener(View.OnClickListener listener) {
        // The field is written before the bit is set, so a bind pass that sees bit 0x4 also sees
        // the new listener.
        this.listener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 is the title binding and 1 the message binding; returning true tells the
        // base class the change needs a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewTitle((ViewTitleBinding) object, fieldId);
            case 1:
                return onChangeContactDetailMsg((LayoutPagerBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewTitle(ViewTitleBinding ViewTitle, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeContactDetailMsg(LayoutPagerBinding ContactDetailMsg, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and then zeroing under the lock means a bit set by another thread during
            // this pass is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final View.OnClickListener listener = this.listener;

        // 0xc is 0x4|0x8. After setListener the flags are 0x4, and 0x4 & 0xc = 4, so the listener
        // is pushed; a title-only change (0x1) gives 0 and skips it.
        if ((dirtyFlags & 0xcL) != 0) {

            contactDetailMsg.setClickListener(listener);
        }
        executeBindingsOn(this.viewTitle);
        executeBindingsOn(this.contactDetailMsg);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ActivityContactDetailBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Only a root view tagged for this layout is accepted; any other tag, or none, throws with
        // the tag it found in the message.
        if (!"layout/activity_contact_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityContactDetailBinding(bindingComponent, view);
    }
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(4);
        // Attaches both includes to the root (slot 0), giving each its name, its slot (1 or 2) and
        // its layout resource.
        sIncludes.setIncludes(0, new String[] {"view_title", "layout_contact_detail_msg"},new int[] {1, 2},new int[] {net.zaltatro.nuorui.R.layout.view_title, net.zaltatro.nuorui.R.layout.layout_contact_detail_msg});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_avatar, 3);
    }
}
