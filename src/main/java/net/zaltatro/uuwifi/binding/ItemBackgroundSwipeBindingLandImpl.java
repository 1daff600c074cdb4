/*
 * Same binding as ItemBackgroundSwipeBindingImpl for the same four views, with the same flags.
 * invalidateAll() writes 0x2, and setClickHandler() ORs in 0x1 after storing the listener.
 * executeBindings() applies the stored listener to leftIcon, rightIcon and actionLayout when
 * either bit was taken. The constructor maps four slots with no id table and passes them to the
 * base class as the root, two icons and the action layout.
 */
package net.zaltatro.uuwifi.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ItemBackgroundSwipeBindingLandImpl extends ItemBackgroundSwipeBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private long mDirtyFlags = -1L;
    public ItemBackgroundSwipeBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Mapping happens inside the this(...) call because the base constructor needs the cast
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemBackgroundSwipeBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (LinearLayout) bindings[3]
            );
        // The tags have served mapBindings and are reset to null.
        this.rootLayout.setTag(null);
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.actionLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                // Replaces rather than ORs, so a pending 0x1 is dropped; 0x2 alone still passes
                // the 0x3 test, so the listeners are reapplied anyway.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void setClickHandler(View.OnClickListener clickHandler) {
        // The field is written before the flag is set under the lock, so a later executeBindings() that sees the
        // bit also reads the new handler.
        this.clickHandler = clickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickHandler = this.clickHandler;

        // The handler is read after the flags are taken. A setter that runs during this pass is
        // therefore either applied now or leaves bit 0x1 for the next pass.
        if ((dirtyFlags & 0x3L) != 0) {
            this.leftIcon.setOnClickListener(clickHandler);
            this.rightIcon.setOnClickListener(clickHandler);
            this.actionLayout.setOnClickListener(clickHandler);
        }
    }
}
