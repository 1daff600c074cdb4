/*
 * Binds a layout whose root RelativeLayout is tracked along with an AutoPlayViewPager and a
 * LinearLayout, both exposed as fields for callers to drive. There are no variables or
 * expressions, so executeBindings only clears the dirty flags.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.zaltatro.app.view.AutoPlayViewPager;
import net.zaltatro.nuorui.R;

public class LayoutAutoplayBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;
  // views
  public final AutoPlayViewPager autoPlayPager;
  public final LinearLayout llPoints;
  private final RelativeLayout rlRoot;


  private long mDirtyFlags = -1L;
  static {
    sIncludes = null;
    // The pager and the points container are located by id into slots 1 and 2; only the root,
    // found in slot 0, has its tag cleared.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.auto_paly, 1);
        sViewsWithIds.put(R.id.ll_points, 2);
  }
  public LayoutAutoplayBinding(DataBindingComponent bindingComponent, View root) {
    // Zero observable fields: nothing registers for property changes, so onFieldChange always
    // returns false.
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
    this.autoPlayPager = (net.zaltatro.app.view.AutoPlayViewPager) bindings[1];
    this.llPoints = (android.widget.LinearLayout) bindings[2];
    this.rlRoot = (android.widget.RelativeLayout) bindings[0];
    this.rlRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The single bit only records that a pass is pending; executeBindings binds nothing with
        // it.
        mDirtyFlags = 1L;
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


  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
  }
  public static LayoutAutoplayBinding inflate(View view, DataBindingComponent bindingComponent) {
    // Rejects a view carrying any other tag with a RuntimeException, so a mismatched layout fails
    // before the casts in the constructor.
    if (!"layout/layout_autoplay_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
      return new LayoutAutoplayBinding(bindingComponent, view);
  }

}
