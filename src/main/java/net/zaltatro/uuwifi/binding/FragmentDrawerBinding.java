/*
 * Binds the navigation drawer layout, exposing its avatar, account, balance and SIP rows, their
 * labels, a chronometer and a logout label. It binds no variables. The constructor maps twelve
 * slots, stores each view, tags the root with this binding and requests a first pass. Later
 * executeBindings passes only reset the dirty flag that hasPendingBindings reads.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

public class FragmentDrawerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the twelve-slot array. Slot 0 is reserved for the root, so
     * the ids occupy slots 1 to 11.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final Chronometer chronometer;
    public final LinearLayout llAccount;
    public final LinearLayout llAvatar;
    public final LinearLayout llBalance;
    public final LinearLayout llSip;
    private final RelativeLayout rootLayout;
    public final TextView tvAccount;
    public final TextView tvAccountBalance;
    public final TextView tvAccountBalanceDes;
    public final TextView tvAccountDes;
    public final TextView tvAvatar;
    public final TextView tvLogout;

    static {
        sViewsWithIds.put(R.id.ll_avatar, 1);
        sViewsWithIds.put(R.id.tv_avatar, 2);
        sViewsWithIds.put(R.id.ll_account, 3);
        sViewsWithIds.put(R.id.tv_account_des, 4);
        sViewsWithIds.put(R.id.tv_account, 5);
        sViewsWithIds.put(R.id.ll_balance, 6);
        sViewsWithIds.put(R.id.tv_account_balance_des, 7);
        sViewsWithIds.put(R.id.tv_account_balance, 8);
        sViewsWithIds.put(R.id.ll_sip, 9);
        sViewsWithIds.put(R.id.chronometer, 10);
        sViewsWithIds.put(R.id.tv_logout, 11);
    }

    public FragmentDrawerBinding(DataBindingComponent bindingComponent, View root) {
        // Zero local field ids means no observable is tracked, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.chronometer = (Chronometer) bindings[10];
        this.llAccount = (LinearLayout) bindings[3];
        this.llAvatar = (LinearLayout) bindings[1];
        this.llBalance = (LinearLayout) bindings[6];
        this.llSip = (LinearLayout) bindings[9];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root is located by its layout tag, so that tag is cleared once mapping is done. The
        // views found by id are not touched here.
        this.rootLayout.setTag(null);
        this.tvAccount = (TextView) bindings[5];
        this.tvAccountBalance = (TextView) bindings[8];
        this.tvAccountBalanceDes = (TextView) bindings[7];
        this.tvAccountDes = (TextView) bindings[4];
        this.tvAvatar = (TextView) bindings[2];
        this.tvLogout = (TextView) bindings[11];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Value 1 is the only bit this binding uses. It overwrites whatever was there,
            // including the -1 set by the constructor.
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
     * A view that is untagged or tagged for another layout throws a RuntimeException that names
     * the tag it found.
     */
    public static FragmentDrawerBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_drawer_0".equals(view.getTag())) {
            return new FragmentDrawerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
