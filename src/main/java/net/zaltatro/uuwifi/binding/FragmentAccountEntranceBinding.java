/*
 * Binds the fragment_account_entrance layout: a root LinearLayout with 18 views (image views, row
 * layouts and text views) located by id and exposed as public fields for the owning screen to fill
 * in and attach listeners to. No variables or child bindings exist, so the binding's state is a
 * single dirty bit. invalidateAll sets it, hasPendingBindings reports it, and executeBindings
 * clears it without touching any view.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentAccountEntranceBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    public final ImageView ivMessageRedPoint;
    public final ImageView ivPackageInfo;
    public final LinearLayout llAnnouncementMessage;
    public final LinearLayout llBindAccount;
    public final LinearLayout llDeviceOnlineManager;
    public final LinearLayout llFlowHistory;
    public final LinearLayout llMyPackage;
    public final LinearLayout llPwdChange;
    public final LinearLayout llRechange;
    private final LinearLayout rootLayout;
    public final TextView tvAnnouncement;
    public final TextView tvBalance;
    public final TextView tvBindAccount;
    public final TextView tvBindOrUnbind;
    public final TextView tvBuyPackage;
    public final TextView tvCharge;
    public final TextView tvMessageContent;
    public final TextView tvPackageInfo;
    public final TextView tvSecondaryTitle;


    public FragmentAccountEntranceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed fields: nothing this binding holds can report a change.
        super(bindingComponent, root, 0);
        // 19 slots: the root at 0 plus the 18 ids registered in the static block, numbered 1 to
        // 18.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        // Each cast must match the widget type in the layout for that slot; a mismatch throws
        // ClassCastException when the binding is built.
        this.ivMessageRedPoint = (ImageView) bindings[14];
        this.ivPackageInfo = (ImageView) bindings[9];
        this.llAnnouncementMessage = (LinearLayout) bindings[11];
        this.llBindAccount = (LinearLayout) bindings[4];
        this.llDeviceOnlineManager = (LinearLayout) bindings[17];
        this.llFlowHistory = (LinearLayout) bindings[15];
        this.llMyPackage = (LinearLayout) bindings[7];
        this.llPwdChange = (LinearLayout) bindings[18];
        this.llRechange = (LinearLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        // Only the root's tag is cleared here; setRootTag then associates the root view with this
        // binding.
        this.rootLayout.setTag(null);
        this.tvAnnouncement = (TextView) bindings[12];
        this.tvBalance = (TextView) bindings[2];
        this.tvBindAccount = (TextView) bindings[5];
        this.tvBindOrUnbind = (TextView) bindings[6];
        this.tvBuyPackage = (TextView) bindings[10];
        this.tvCharge = (TextView) bindings[3];
        this.tvMessageContent = (TextView) bindings[13];
        this.tvPackageInfo = (TextView) bindings[8];
        // Slot 16 comes from the id textView2 in the static block and is exposed under this field
        // name.
        this.tvSecondaryTitle = (TextView) bindings[16];
        setRootTag(root);
        // Sets the full-invalidation bit and schedules the first bind pass once every field is
        // assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the all-ones starting value with the single bit this binding uses.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // With no children, a nonzero bit word is the only source of pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, since there are no observed fields to dispatch.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The bits are cleared under the lock; no view updates follow because no variables are
            // declared.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static FragmentAccountEntranceBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view tagged as this layout's root and throws with the tag found
        // otherwise.
        if (!"layout/fragment_account_entrance_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountEntranceBinding(bindingComponent, view);
    }
    static {
        // No includes, so all 18 non-root slots are resolved through this id-to-slot map.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_rechange, 1);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_balance, 2);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_charge, 3);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_bind_account, 4);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_bind_account, 5);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_bind_or_unbind, 6);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_my_package, 7);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_package_info, 8);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.iv_package_info, 9);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_buy_package, 10);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_announcement_message, 11);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_announcement, 12);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_message_content, 13);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.iv_message_red_point, 14);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_flow_history, 15);
        // The id textView2 maps to slot 16, which becomes tvSecondaryTitle in the constructor.
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.textView2, 16);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_device_online_manager, 17);
        // Slot 18 is the highest index, one less than the slot count of 19 passed to mapBindings.
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_pwd_change, 18);
    }
}
