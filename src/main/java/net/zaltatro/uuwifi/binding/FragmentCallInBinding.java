/*
 * Wraps an incoming-call layout and exposes its avatar, caller texts and answer and reject
 * controls as typed fields. The static id table places each view in a slot of the array that
 * mapBindings fills, and the constructor casts the slots into fields. The dirty-flag methods
 * follow the ViewDataBinding rebind protocol, with nothing written by expression.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

public class FragmentCallInBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps each view id to its slot index; slot 0 is reserved for the root RelativeLayout.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.tv_avatar, 1);
        viewsWithIds.put(R.id.iv_avatar, 2);
        viewsWithIds.put(R.id.tv_name, 3);
        viewsWithIds.put(R.id.tv_phone, 4);
        viewsWithIds.put(R.id.tv_reject, 5);
        viewsWithIds.put(R.id.tv_answer, 6);
    }
    // views
    public final net.zaltatro.app.view.CircleImageView avatar;
    private final RelativeLayout rootView;
    public final TextView answerButton;
    public final TextView avatarText;
    public final TextView nameText;
    public final TextView phoneText;
    public final TextView rejectButton;
    // variables
    private long dirtyFlags = -1;

    public FragmentCallInBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root plus six ids. The casts must match the layout's view types, or
        // construction fails with ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includedLayouts, viewsWithIds);
        this.avatar = (net.zaltatro.app.view.CircleImageView) bindings[2];
        this.rootView = (RelativeLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find the root, once the root is in its
        // slot.
        this.rootView.setTag(null);
        this.answerButton = (TextView) bindings[6];
        this.avatarText = (TextView) bindings[1];
        this.nameText = (TextView) bindings[3];
        this.phoneText = (TextView) bindings[4];
        this.rejectButton = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the initial all-ones value with the one full-refresh bit.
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
        // No observable variables are registered (the constructor passes 0), so every change is
        // reported as unhandled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Consumes the flags under the lock, so a later hasPendingBindings returns false; no view
        // is written.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    public static FragmentCallInBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Rejects any view without this layout's root tag. A root already bound here has had that
        // tag cleared, so it is rejected too.
        if (!"layout/fragment_call_in_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCallInBinding(component, view);
    }
}
