/*
 * Binds a pager layout that has several root views, wiring one click listener to both the previous
 * and next text views. setClickListener sets bit 0x1 and requests a rebind; executeBindings
 * attaches the stored listener whenever that bit or the full-refresh bit 0x2 is set. The other
 * views, including the ViewPager and the id-located viewLabel, are exposed for callers.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zaltatro.nuorui.R;

public class LayoutPagerBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
        sViewsWithIds.put(R.id.view_label, 5);
    }
  // views
  private final LinearLayout llTabs;
  private final LinearLayout llContainer;
  public final TextView tvPrev;
  public final View viewLabel;
  public final ViewPager viewPager;
  public final TextView tvNext;
  // variables
  private View.OnClickListener clickListener;


  private long mDirtyFlags = -1L;
  /**
   * The layout has several roots; the first becomes the binding's root, and all of them are tagged
   * through setRootTag. Slots: 0 llTabs, 1 tvNext, 2 tvPrev, 3 llContainer, 4 viewPager, 5
   * viewLabel (by id).
   */
  public LayoutPagerBinding(DataBindingComponent bindingComponent, View[] roots) {
    super(bindingComponent, roots[0], 0);
    final Object[] bindings = mapBindings(bindingComponent, roots, 6, sIncludes, sViewsWithIds);
    this.llTabs = (android.widget.LinearLayout) bindings[0];
    this.llTabs.setTag(null);
    this.llContainer = (android.widget.LinearLayout) bindings[3];
    this.llContainer.setTag(null);
    this.tvPrev = (android.widget.TextView) bindings[2];
    this.tvPrev.setTag(null);
    this.tvNext = (android.widget.TextView) bindings[1];
    this.tvNext.setTag(null);
    this.viewLabel = (View) bindings[5];
    this.viewPager = (android.support.v4.view.ViewPager) bindings[4];
    this.viewPager.setTag(null);
    setRootTag(roots);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 lies in the 0x3 mask, so a full refresh reattaches the listener; if setClickListener
        // was never called, null is attached.
        mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
    synchronized(this) {
        mDirtyFlags |= 1L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields exist, so every field change is ignored.
    switch (localFieldId) {
    }
    return false;
  }





  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
      android.view.View.OnClickListener clickListener = this.clickListener;
      if ((dirtyFlags & 0x3L) != 0) {

          // Both arrows share one listener, so a handler can tell them apart only by the view it
          // is passed.
          this.tvPrev.setOnClickListener(clickListener);
          this.tvNext.setOnClickListener(clickListener);
      }
  }
}
