/*
 * Wraps a layout whose only bound view is its root LinearLayout and exposes it as infoLayout. With
 * no include or id tables, mapBindings fills a single slot, and the rebind methods only manage the
 * full-refresh flag.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.LinearLayout;

public class FragmentContactDetailInfoBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Null because no child view is mapped to a field; only the root is kept.
     */
    private static final android.util.SparseIntArray viewsWithIds = null;
    // views
    public final LinearLayout infoLayout;
    // variables
    private long dirtyFlags = -1;

    public FragmentContactDetailInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // One slot, which holds the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, includedLayouts, viewsWithIds);
        this.infoLayout = (LinearLayout) bindings[0];
        // Clears the layout tag once it has been used, so bind rejects this view afterwards.
        this.infoLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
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
        // The flags are consumed under the lock and nothing else happens, because no value is
        // bound here.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    public static FragmentContactDetailInfoBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Throws unless the view carries this layout's root tag.
        if (!"layout/fragment_contact_detail_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentContactDetailInfoBinding(component, view);
    }
}
