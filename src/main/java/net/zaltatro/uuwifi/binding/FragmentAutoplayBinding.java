/*
 * Binds an announcement layout that embeds another layout, giving typed access to its views and to
 * the embedded layout's own binding. mapBindings fills slots from both the include table and the
 * id table. The embedded binding is registered as a contained binding, and invalidateAll,
 * hasPendingBindings and executeBindings each forward to it, so the pair refresh together. Changes
 * reported by the embedded binding arrive through onFieldChange as local field 0 and set bit 0x1.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;

import net.zaltatro.nuorui.R;

public class FragmentAutoplayBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts;
    private static final android.util.SparseIntArray viewsWithIds;

    static {
        // Four slots in total. The root at slot 0 includes layout_autoplay, whose binding is
        // placed at slot 1, and the two plain ids take slots 2 and 3.
        includedLayouts = new android.databinding.ViewDataBinding.IncludedLayouts(4);
        includedLayouts.setIncludes(0, new String[]{"layout_autoplay"}, new int[]{1}, new int[]{R.layout.layout_autoplay});
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.ll_announce, 2);
        viewsWithIds.put(R.id.tv_scroll_message, 3);
    }

    // views
    public final android.widget.LinearLayout announceLayout;
    private final android.widget.LinearLayout rootView;
    public final LayoutAutoplayBinding autoplayInclude;
    public final net.zaltatro.uuwifi.view.ScrollTextView scrollMessage;
    // variables
    private long dirtyFlags = -1;

    public FragmentAutoplayBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed local field, which onFieldChange treats as the embedded
        // binding.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds);
        this.announceLayout = (android.widget.LinearLayout) bindings[2];
        this.rootView = (android.widget.LinearLayout) bindings[0];
        this.rootView.setTag(null);
        this.autoplayInclude = (LayoutAutoplayBinding) bindings[1];
        // Registers the included binding as a child of this one, so the base class can reach it
        // when binding.
        setContainedBinding(this.autoplayInclude);
        this.scrollMessage = (net.zaltatro.uuwifi.view.ScrollTextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full-refresh bit; bit 0x1 is left for change notices from the
            // embedded binding.
            dirtyFlags = 0x2L;
        }
        // The embedded binding is invalidated too, so a full refresh reaches both layouts.
        autoplayInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the embedded binding counts as pending here, even when this binding's
        // own flags are zero.
        if (autoplayInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onAutoplayChanged((LayoutAutoplayBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 means the whole embedded binding changed and marks bit 0x1. Any other id returns
     * false, so that change is reported as unhandled.
     */
    private boolean onAutoplayChanged(LayoutAutoplayBinding Autoplay, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are only cleared here; no view in this layout reads a variable.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The only real work is running the embedded binding's own pending updates.
        executeBindingsOn(autoplayInclude);
    }
    public static FragmentAutoplayBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Throws unless the root still has this layout's tag, which the constructor clears, so the
        // same view cannot be bound twice.
        if (!"layout/fragment_autoplay_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAutoplayBinding(component, view);
    }
}
