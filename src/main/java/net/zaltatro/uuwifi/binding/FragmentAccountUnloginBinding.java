/*
 * Binds the fragment_account_unlogin layout: a root LinearLayout and an inner content
 * LinearLayout. With no includes, no id map and no variables, the binding only tracks one
 * full-invalidation bit, which invalidateAll sets and executeBindings clears.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.LinearLayout;

public class FragmentAccountUnloginBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    public final LinearLayout contentLayout;
    private final LinearLayout rootLayout;


    public FragmentAccountUnloginBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, so onFieldChange never has anything to handle.
        super(bindingComponent, root, 0);
        // Two slots: 0 is the root and 1 is contentLayout.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.contentLayout = (LinearLayout) bindings[1];
        // With no id map, slot 1 is found by the tag the layout gives it, and that tag is then
        // cleared like the root's.
        this.contentLayout.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the single bit; it stays set until the next executeBindings.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because nothing is observed.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the bit is all a bind pass does here.
            mDirtyFlags = 0;
        }

    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static FragmentAccountUnloginBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws unless the view carries this layout's root tag.
        if (!"layout/fragment_account_unlogin_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountUnloginBinding(bindingComponent, view);
    }
    static {
        // Both tables are null, leaving mapBindings to resolve slots by tag alone.
        sIncludes = null;
        sViewsWithIds = null;
    }
}
