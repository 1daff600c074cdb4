/*
 * Wraps a contact's call-log layout and exposes the list view and its empty-state text as typed
 * fields. The id table assigns the slots that mapBindings fills and the constructor casts, and the
 * dirty-flag methods keep the rebind protocol with no variables bound.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

public class FragmentContactDetailCalllogBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Slot 0 is the root; the list takes slot 1 and the empty text slot 2.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.lst_calllog, 1);
        viewsWithIds.put(R.id.tv_lst_empty, 2);
    }
    // views
    public final ListView callLogList;
    private final LinearLayout rootView;
    public final TextView emptyView;
    // variables
    private long dirtyFlags = -1;

    public FragmentContactDetailCalllogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three slots: one for each table entry plus the root. A view type that differs from a
        // cast below throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includedLayouts, viewsWithIds);
        this.callLogList = (ListView) bindings[1];
        this.rootView = (LinearLayout) bindings[0];
        // Clears the layout tag once mapBindings has used it, so bind later rejects this root.
        this.rootView.setTag(null);
        this.emptyView = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Narrows the initial all-ones value to a single bit, which keeps hasPendingBindings
            // true until the next executeBindings.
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
        // No field is observed (the constructor passes 0), so this always reports the change as
        // unhandled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flags under the lock; no view is written.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    public static FragmentContactDetailCalllogBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Throws unless the view carries this layout's root tag.
        if (!"layout/fragment_contact_detail_calllog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentContactDetailCalllogBinding(component, view);
    }
}
