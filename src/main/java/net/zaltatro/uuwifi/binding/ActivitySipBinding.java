/*
 * Binds the activity_sip layout: a root LinearLayout with an included title bar in slot 1 and a
 * FrameLayout in slot 2. No variables are bound, so executeBindings only clears the dirty bits and
 * runs the title binding. A change reported by the title binding sets bit 0x1, and invalidateAll
 * sets bit 0x2 and invalidates the title as well.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;

public class ActivitySipBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    public final android.widget.FrameLayout flySip;
    private final android.widget.LinearLayout rootLayout;
    public final ViewTitleBinding viewTitle;


    public ActivitySipBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed field, the included title binding, which onFieldChange handles as
        // localFieldId 0.
        super(bindingComponent, root, 1);
        // Three slots: 0 is the root, 1 the title include and 2 the frame layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.flySip = (android.widget.FrameLayout) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.viewTitle = (ViewTitleBinding) bindings[1];
        setContainedBinding(this.viewTitle);
        setRootTag(root);
        // Comes after all fields are assigned because it calls viewTitle.invalidateAll.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Pending work in the title also counts, because this binding's executeBindings is what
        // runs it.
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
            // Only fieldId 0 from the title is recorded; any other id returns false and triggers
            // no rebind.
            case 0:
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
            // The bits are taken and cleared under the lock, so a bit set during the pass waits
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Brings the included title up to date in the same pass as this layout.
        executeBindingsOn(this.viewTitle);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static ActivitySipBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view that is not tagged as the root of this layout, throwing with the tag it
        // found.
        if (!"layout/activity_sip_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySipBinding(bindingComponent, view);
    }
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(3);
        // Marks slot 1 inside the root (slot 0) as the view_title include and supplies its layout
        // resource.
        sIncludes.setIncludes(0, new String[] {"view_title"},new int[] {1},new int[] {net.zaltatro.nuorui.R.layout.view_title});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.fly_sip, 2);
    }
}
