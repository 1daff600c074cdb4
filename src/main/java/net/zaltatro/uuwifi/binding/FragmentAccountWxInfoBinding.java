/*
 * Wraps an inflated account layout and exposes its child views as typed fields, so callers need no
 * repeated lookups. The static id table tells mapBindings which array slot each view lands in, and
 * the constructor casts those slots into fields. The dirty-flag methods follow the ViewDataBinding
 * rebind protocol. No variable is bound here, so a rebind only clears the pending flag.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

public class FragmentAccountWxInfoBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 holds the root,
     * so the ids start at 1.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(R.id.rl_account_info, 1);
        viewsWithIds.put(R.id.iv_avatar, 2);
        viewsWithIds.put(R.id.iv_qrcode, 3);
        viewsWithIds.put(R.id.ll_info, 4);
        viewsWithIds.put(R.id.tv_account, 5);
    }
    // views
    public final net.zaltatro.app.view.CircleImageView avatar;
    public final ImageView qrcodeImage;
    public final LinearLayout infoLayout;
    private final LinearLayout rootView;
    public final RelativeLayout accountInfoLayout;
    public final TextView accountText;
    // variables
    private long dirtyFlags = -1;

    public FragmentAccountWxInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 plus the five ids above. Each cast below must match the view
        // type at that slot in the layout, or construction throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, includedLayouts, viewsWithIds);
        this.avatar = (net.zaltatro.app.view.CircleImageView) bindings[2];
        this.qrcodeImage = (ImageView) bindings[3];
        this.infoLayout = (LinearLayout) bindings[4];
        this.rootView = (LinearLayout) bindings[0];
        // Clears the layout tag that mapBindings used to locate the root, now that its slot is
        // filled.
        this.rootView.setTag(null);
        this.accountInfoLayout = (RelativeLayout) bindings[1];
        this.accountText = (TextView) bindings[5];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the initial all-ones value with one bit; any nonzero value is enough for
            // hasPendingBindings to report true.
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
        // The constructor registers no observed fields (the third super argument is 0), so no
        // change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags under the lock is the whole job, because no view here is
        // written by an expression; afterwards hasPendingBindings returns false.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
    public static FragmentAccountWxInfoBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Only a root that still carries this layout's own tag is accepted. The constructor clears
        // that tag, so calling bind a second time on the same view throws.
        if (!"layout/fragment_account_wx_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountWxInfoBinding(component, view);
    }
}
