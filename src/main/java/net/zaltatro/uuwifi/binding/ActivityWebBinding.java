/*
 * Binds the activity_web layout: a root LinearLayout with an included title bar in slot 1 and a
 * FrameLayout, flWeb, in slot 2. There are no variables, so a bind pass only clears the dirty bits
 * and then runs the title's bindings. Bit 0x1 records a change reported by the title, and bit 0x2
 * is the full invalidation set by invalidateAll.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;

public class ActivityWebBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    public final android.widget.FrameLayout flWeb;
    private final android.widget.LinearLayout rootLayout;
    public final ViewTitleBinding viewTitle;


    public ActivityWebBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 counts the observed title binding, which onFieldChange sees as localFieldId 0.
        super(bindingComponent, root, 1);
        // Three slots, filled from the include table (slot 1) and the id map (slot 2), with the
        // root at 0.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.flWeb = (android.widget.FrameLayout) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.viewTitle = (ViewTitleBinding) bindings[1];
        // Registers the title as a child so its binding lifecycle follows this one.
        setContainedBinding(this.viewTitle);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces every earlier bit with just the full-invalidation bit before the title is
            // invalidated and a rebind is requested.
            mDirtyFlags = 0x2L;
        }
        viewTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The title's own pending bits make this binding pending too.
        if (viewTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewTitle((ViewTitleBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewTitle(ViewTitleBinding ViewTitle, int fieldId) {
        switch (fieldId) {
            case 0:
                // Records the title change as bit 0x1 so hasPendingBindings reports it until the
                // next pass.
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Clearing under the lock keeps bits set concurrently for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(this.viewTitle);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ActivityWebBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag check ensures the view was inflated from this layout; any mismatch throws with
        // the tag it found.
        if (!"layout/activity_web_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityWebBinding(bindingComponent, view);
    }
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(3);
        // The include lives in the root (slot 0) at slot 1 and uses the view_title layout
        // resource.
        sIncludes.setIncludes(0, new String[] {"view_title"},new int[] {1},new int[] {net.zaltatro.nuorui.R.layout.view_title});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.fl_web, 2);
    }
}
