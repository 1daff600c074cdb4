/*
 * Binds the contact-detail message layout. At construction it locates the root LinearLayout and
 * the message ListView once, and it has no variables or observed fields to bind. The constructor
 * fills a two-slot array through mapBindings, stores both views, tags the root view with this
 * binding and calls invalidateAll. That schedules a single executeBindings pass, which only clears
 * the dirty flag.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.zaltatro.nuorui.R;

public class FragmentContactDetailMsgBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final ListView listMsg;
    private final LinearLayout rootLayout;

    static {
        // The ListView takes slot 1 of the binding array and the root keeps slot 0, which is why
        // mapBindings is given a size of 2.
        sViewsWithIds.put(R.id.lst_msg, 1);
    }

    public FragmentContactDetailMsgBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds);
        this.listMsg = (ListView) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    /**
     * Only a view whose tag equals this layout's tag string is accepted. Because equals is called
     * on the literal, a null tag does not raise a NullPointerException; it fails here with the
     * message ending in null.
     */
    public static FragmentContactDetailMsgBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_contact_detail_msg_0".equals(view.getTag())) {
            return new FragmentContactDetailMsgBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
