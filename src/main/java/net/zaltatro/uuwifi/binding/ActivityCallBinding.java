/*
 * Binds a layout whose only tracked view is a FrameLayout at the root. It has no variables and no
 * observed objects, so a binding pass only clears the dirty flags. The constructor maps the views,
 * marks everything dirty and schedules a rebind; inflate checks the root's tag before
 * constructing.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class ActivityCallBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
  // views
  public final FrameLayout frameLayout;


  /**
   * Starts with every bit set; the constructor's call to invalidateAll then narrows it to the
   * single refresh bit.
   */
  private long mDirtyFlags = -1L;
  public ActivityCallBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
    this.frameLayout = (android.widget.FrameLayout) bindings[0];
    this.frameLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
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
    // Nothing is registered for change tracking, so every field change is ignored and no rebind is
    // requested.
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
  public static ActivityCallBinding inflate(View view, DataBindingComponent bindingComponent) {
    // Rejects any view whose tag is not this layout's, so a view from another layout fails here
    // with a RuntimeException instead of a cast error in the constructor.
    if (!"layout/activity_call_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
      return new ActivityCallBinding(bindingComponent, view);
  }

}
