/*
 * Binds the home screen layout. That layout has a status view above a coordinator layout, which
 * holds an app bar with a collapsing toolbar, an ad container and three content frames, two of
 * them inside a LinearLayout. With no variables or observed fields, the constructor maps ten slots
 * once and requests a first pass. After that, executeBindings only resets the flag that
 * hasPendingBindings checks.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.zaltatro.nuorui.R;

public class FragmentHomeBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Nine ids map to slots 1 to 9. With slot 0 taken by the root, the array passed to mapBindings
     * needs length 10.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final AppBarLayout appBarLayout;
    public final CollapsingToolbarLayout collapsingLayout;
    public final CoordinatorLayout coordinatorLayout;
    public final FrameLayout flAd;
    public final FrameLayout flContent1;
    public final FrameLayout flContent2;
    public final FrameLayout flContent3;
    public final LinearLayout llContent;
    private final LinearLayout rootLayout;
    public final View viewStatus;

    static {
        sViewsWithIds.put(R.id.view_status, 1);
        sViewsWithIds.put(R.id.coordinator_layout, 2);
        sViewsWithIds.put(R.id.appbar_layout, 3);
        sViewsWithIds.put(R.id.collapsing_layout, 4);
        sViewsWithIds.put(R.id.fl_ad, 5);
        sViewsWithIds.put(R.id.fl_content1, 6);
        sViewsWithIds.put(R.id.ll_content, 7);
        sViewsWithIds.put(R.id.fl_content2, 8);
        sViewsWithIds.put(R.id.fl_content3, 9);
    }

    public FragmentHomeBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // Starts with every bit set, and invalidateAll then replaces this with 1 until the first
        // executeBindings clears it.
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, view, 10, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[3];
        this.collapsingLayout = (CollapsingToolbarLayout) bindings[4];
        this.coordinatorLayout = (CoordinatorLayout) bindings[2];
        this.flAd = (FrameLayout) bindings[5];
        this.flContent1 = (FrameLayout) bindings[6];
        this.flContent2 = (FrameLayout) bindings[8];
        this.flContent3 = (FrameLayout) bindings[9];
        this.llContent = (LinearLayout) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's layout tag after it was used to locate the root; setRootTag then
        // stores this binding on the same view.
        this.rootLayout.setTag(null);
        this.viewStatus = (View) bindings[1];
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
        // Read under the same lock that invalidateAll and executeBindings hold when they write the
        // flag.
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
     * Only a view carrying this layout's tag is accepted; a view with a null tag goes to the
     * exception path rather than failing in equals.
     */
    public static FragmentHomeBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_home_0".equals(view.getTag())) {
            return new FragmentHomeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
