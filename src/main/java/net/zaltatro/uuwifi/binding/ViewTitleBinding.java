/*
 * Binds the title bar layout that other bindings in this package include: a RelativeLayout root
 * with image buttons, a checkbox and text views located by id. It holds no variables, so its only
 * state is the dirty-bit word: invalidateAll sets bit 0x1 and requests a rebind, and
 * executeBindings clears it. Parent bindings reach it through their viewTitle field, calling
 * invalidateAll, hasPendingBindings and executeBindingsOn on it.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;

public class ViewTitleBinding extends android.databinding.ViewDataBinding {

    /**
     * Null because this layout includes no other layouts.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    public final android.widget.CheckBox cbSelect;
    public final android.widget.ImageButton ivLeft;
    public final android.widget.ImageButton ivRight;
    public final android.widget.RelativeLayout rootLayout;
    public final android.widget.TextView tvDelete;
    public final android.widget.TextView tvFinish;
    public final android.widget.TextView tvLeft;
    public final android.widget.TextView tvTitle;
    public final android.widget.TextView tvToggleLeft;
    public final android.widget.TextView tvToggleRight;

    static {
        // Nine ids map to slots 1 to 9; the root takes slot 0, giving the 10 slots passed to
        // mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.iv_left, 1);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_left, 2);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.cb_select, 3);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_title, 4);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_toggle_left, 5);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_toggle_right, 6);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.iv_right, 7);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_finish, 8);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_delete, 9);
    }


    public ViewTitleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, so it never reports changes of its own through onFieldChange.
        super(bindingComponent, root, 0);
        // Static fields are initialized when the class loads, so both tables are ready before any
        // instance is built.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.cbSelect = (android.widget.CheckBox) bindings[3];
        this.ivLeft = (android.widget.ImageButton) bindings[1];
        this.ivRight = (android.widget.ImageButton) bindings[7];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // Unlike the other bindings here, the root field is public, so callers can reach the
        // RelativeLayout directly.
        this.rootLayout.setTag(null);
        this.tvDelete = (android.widget.TextView) bindings[9];
        this.tvFinish = (android.widget.TextView) bindings[8];
        this.tvLeft = (android.widget.TextView) bindings[2];
        this.tvTitle = (android.widget.TextView) bindings[4];
        this.tvToggleLeft = (android.widget.TextView) bindings[5];
        this.tvToggleRight = (android.widget.TextView) bindings[6];
        setRootTag(root);
        // Starts the binding out dirty so the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Parents call this from their own invalidateAll, so invalidating a parent also marks
            // this title dirty.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Parents forward this result from their own hasPendingBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The bit is cleared under the lock; no view values are set because no variables
            // exist.
            mDirtyFlags = 0;
        }

    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ViewTitleBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view tagged as the root of view_title and throws with the tag it found
        // otherwise.
        if (!"layout/view_title_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewTitleBinding(bindingComponent, view);
    }
}
