/*
 * Binds the fragment_account_data_info layout: a root LinearLayout holding a circular avatar image
 * and two text views, all found by id and exposed as fields. It declares no variables and observes
 * nothing, so onFieldChange always returns false. executeBindings only clears the single
 * full-invalidation bit that invalidateAll sets.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;

public class FragmentAccountDataInfoBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    public final net.zaltatro.app.view.CircleImageView ivAvatar;
    private final android.widget.LinearLayout rootLayout;
    public final android.widget.TextView tvAccount;
    public final android.widget.TextView tvVerifiedName;


    public FragmentAccountDataInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, so no child or observable changes ever reach onFieldChange.
        super(bindingComponent, root, 0);
        // Four slots: 0 root, 1 ivAvatar, 2 tvAccount and 3 tvVerifiedName, matching the id map
        // below.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.ivAvatar = (net.zaltatro.app.view.CircleImageView) bindings[1];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvAccount = (android.widget.TextView) bindings[2];
        this.tvVerifiedName = (android.widget.TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit this binding uses.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Only this object's bits count, since there are no child bindings.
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
            // Clearing the bits is the whole bind pass, because no view values come from
            // variables.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static FragmentAccountDataInfoBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Throws unless the view carries this layout's root tag, with the tag it found in the
        // message.
        if (!"layout/fragment_account_data_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountDataInfoBinding(bindingComponent, view);
    }
    static {
        // No includes; the three ids map to slots 1 to 3.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.iv_avatar, 1);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_account, 2);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_verified_name, 3);
    }
}
