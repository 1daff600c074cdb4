/*
 * Holds typed references to the views of the shop order layout so callers can reach them directly;
 * it binds no variables. The static block maps 42 view ids to slots 1 to 42. The constructor has
 * mapBindings fill a 43-slot array from the root view, with the root layout in slot 0, and casts
 * each slot into its public field. invalidateAll(), executeBindings() and hasPendingBindings()
 * share mDirtyFlags under the instance lock: the first sets bit 0x1, the second clears it without
 * touching any view, and the third reports whether it is still set. bind(View, ...) checks the
 * view's tag before building an instance.
 */
package net.zaltatro.uuwifi.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

public class FragmentShopOrderBinding extends android.databinding.ViewDataBinding {
    /**
     * Null, so mapBindings is given no included layouts to create child bindings for.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Filled once in the static block; mapBindings uses it to place each view found by id into its
     * slot of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView cartIcon;
    public final RelativeLayout cartLayout;
    public final TextView cartLabel;
    public final TextView cartNum;
    public final ImageView couponIcon;
    public final TextView couponLabel;
    public final RelativeLayout deliveryLayout;
    public final TextView deliveryLabel;
    public final TextView deliveryNum;
    public final ImageView deliveryIcon;
    public final LinearLayout deviceLayout;
    public final TextView deviceLabel;
    public final ImageView deviceIcon;
    public final ImageView distributionIcon;
    public final TextView distributionLabel;
    public final LinearLayout orderLayout;
    public final ImageView integralIcon;
    public final ImageView paymentIcon;
    public final RelativeLayout paymentLayout;
    public final TextView paymentLabel;
    public final TextView paymentNum;
    public final LinearLayout pwdChangeLayout;
    public final ImageView receiveIcon;
    public final RelativeLayout receiveLayout;
    public final TextView receiveLabel;
    public final TextView receiveNum;
    public final ImageView returnsIcon;
    public final RelativeLayout returnsLayout;
    public final TextView returnsLabel;
    public final TextView returnsNum;
    public final ImageView walletIcon;
    public final TextView walletLabel;
    private final LinearLayout rootLayout;
    public final TextView orderAll;
    public final LinearLayout addressLayout;
    public final LinearLayout couponLayout;
    public final LinearLayout distributionLayout;
    public final LinearLayout footprintLayout;
    public final LinearLayout integralLayout;
    public final TextView integralLabel;
    public final LinearLayout shopIntegralLayout;
    public final LinearLayout packageLayout;
    public final LinearLayout walletLayout;
    /**
     * Starts with every bit set; the invalidateAll() call at the end of the constructor replaces this with
     * 0x1.
     */
    private long mDirtyFlags = -1L;
    static {
        // Each index is the slot the constructor reads back, so an id and its cast must agree: for
        // example, R.id.iv_cart goes to slot 4, which is cast to ImageView for cartIcon.
        sViewsWithIds.put(R.id.ll_order, 1);
        sViewsWithIds.put(R.id.tv_order_all, 2);
        sViewsWithIds.put(R.id.rl_shop_cart, 3);
        sViewsWithIds.put(R.id.iv_cart, 4);
        sViewsWithIds.put(R.id.tv_shop_cart, 5);
        sViewsWithIds.put(R.id.tv_cart_num, 6);
        sViewsWithIds.put(R.id.rl_shop_wait_payment, 7);
        sViewsWithIds.put(R.id.iv_payment, 8);
        sViewsWithIds.put(R.id.tv_shop_wait_payment, 9);
        sViewsWithIds.put(R.id.tv_payment_num, 10);
        sViewsWithIds.put(R.id.rl_shop_wait_delivery, 11);
        sViewsWithIds.put(R.id.iv_delivery, 12);
        sViewsWithIds.put(R.id.tv_shop_wait_delivery, 13);
        sViewsWithIds.put(R.id.tv_delivery_num, 14);
        sViewsWithIds.put(R.id.rl_shop_wait_receive, 15);
        sViewsWithIds.put(R.id.iv_receive, 16);
        sViewsWithIds.put(R.id.tv_shop_wait_receive, 17);
        sViewsWithIds.put(R.id.tv_receive_num, 18);
        sViewsWithIds.put(R.id.rl_shop_wait_returns, 19);
        sViewsWithIds.put(R.id.iv_returns, 20);
        sViewsWithIds.put(R.id.tv_shop_wait_returns, 21);
        sViewsWithIds.put(R.id.tv_returns_num, 22);
        sViewsWithIds.put(R.id.ll_shop_wallet, 23);
        sViewsWithIds.put(R.id.iv_wallet, 24);
        sViewsWithIds.put(R.id.tv_shop_wallet, 25);
        sViewsWithIds.put(R.id.ll_shop_integral, 26);
        sViewsWithIds.put(R.id.iv_integral, 27);
        sViewsWithIds.put(R.id.tv_shop_integral, 28);
        sViewsWithIds.put(R.id.ll_shop_coupon, 29);
        sViewsWithIds.put(R.id.iv_coupon, 30);
        sViewsWithIds.put(R.id.tv_shop_coupon, 31);
        sViewsWithIds.put(R.id.ll_shop_distribution, 32);
        sViewsWithIds.put(R.id.iv_distribution, 33);
        sViewsWithIds.put(R.id.tv_shop_distribution, 34);
        sViewsWithIds.put(R.id.ll_my_device, 35);
        sViewsWithIds.put(R.id.iv_device, 36);
        sViewsWithIds.put(R.id.tv_shop_device, 37);
        sViewsWithIds.put(R.id.ll_shop_address, 38);
        sViewsWithIds.put(R.id.ll_shop_footprint, 39);
        sViewsWithIds.put(R.id.ll_integral, 40);
        sViewsWithIds.put(R.id.ll_shop_package, 41);
        sViewsWithIds.put(R.id.ll_pwd_change, 42);
    }
    public FragmentShopOrderBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 43 is one more than the highest index in sViewsWithIds (42), with slot 0 left for the
        // root. An id that is missing from the layout leaves its slot null, so its field is null.
        // A view whose type differs from its cast below throws ClassCastException during
        // construction.
        final Object[] bindings = mapBindings(bindingComponent, root, 43, sIncludes, sViewsWithIds);
        this.cartIcon = (ImageView) bindings[4];
        this.couponIcon = (ImageView) bindings[30];
        this.deliveryIcon = (ImageView) bindings[12];
        this.deviceIcon = (ImageView) bindings[36];
        this.distributionIcon = (ImageView) bindings[33];
        this.integralIcon = (ImageView) bindings[27];
        this.paymentIcon = (ImageView) bindings[8];
        this.receiveIcon = (ImageView) bindings[16];
        this.returnsIcon = (ImageView) bindings[20];
        this.walletIcon = (ImageView) bindings[24];
        this.integralLayout = (LinearLayout) bindings[40];
        this.deviceLayout = (LinearLayout) bindings[35];
        this.orderLayout = (LinearLayout) bindings[1];
        this.pwdChangeLayout = (LinearLayout) bindings[42];
        this.addressLayout = (LinearLayout) bindings[38];
        this.couponLayout = (LinearLayout) bindings[29];
        this.distributionLayout = (LinearLayout) bindings[32];
        this.footprintLayout = (LinearLayout) bindings[39];
        this.shopIntegralLayout = (LinearLayout) bindings[26];
        this.packageLayout = (LinearLayout) bindings[41];
        this.walletLayout = (LinearLayout) bindings[23];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings read from the root, before setRootTag(root) attaches
        // this binding to that view.
        this.rootLayout.setTag(null);
        this.cartLayout = (RelativeLayout) bindings[3];
        this.deliveryLayout = (RelativeLayout) bindings[11];
        this.paymentLayout = (RelativeLayout) bindings[7];
        this.receiveLayout = (RelativeLayout) bindings[15];
        this.returnsLayout = (RelativeLayout) bindings[19];
        this.cartNum = (TextView) bindings[6];
        this.deliveryNum = (TextView) bindings[14];
        this.orderAll = (TextView) bindings[2];
        this.paymentNum = (TextView) bindings[10];
        this.receiveNum = (TextView) bindings[18];
        this.returnsNum = (TextView) bindings[22];
        this.cartLabel = (TextView) bindings[5];
        this.couponLabel = (TextView) bindings[31];
        this.deviceLabel = (TextView) bindings[37];
        this.distributionLabel = (TextView) bindings[34];
        this.integralLabel = (TextView) bindings[28];
        this.deliveryLabel = (TextView) bindings[13];
        this.paymentLabel = (TextView) bindings[9];
        this.receiveLabel = (TextView) bindings[17];
        this.returnsLabel = (TextView) bindings[21];
        this.walletLabel = (TextView) bindings[25];
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind; with no bound variables, that pass only
        // clears the flag.
        invalidateAll();
    }
    /**
     * Assigns 0x1 rather than OR-ing it in, so any earlier state is replaced before requestRebind() is called.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    /**
     * Reads under the same lock that invalidateAll() and executeBindings() write under, so a flag set on another thread is
     * seen here.
     */
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a rebind is still owed; this holds from construction until
            // executeBindings() runs.
            return mDirtyFlags != 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // super was given 0 local fields, so nothing is registered for observation and there is no
        // change to react to.
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags in one locked step, so a concurrent invalidateAll() leaves
        // its bit for the next pass. After this, hasPendingBindings() returns false until the next
        // invalidation, and no view is updated.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static FragmentShopOrderBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A null tag or a different tag fails the equals test, so only a view whose tag is exactly
        // this string passes; any other view gets a RuntimeException that names its tag.
        if (!"layout/fragment_shop_order_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentShopOrderBinding(bindingComponent, view);
    }
}
