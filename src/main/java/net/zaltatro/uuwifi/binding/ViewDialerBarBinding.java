/*
 * Binds a dialer bar layout: a root LinearLayout plus seven views located by id (two
 * LinearLayouts, a FrameLayout, three ImageViews and a BothSizeButton), all exposed as fields.
 * There are no variables, so executeBindings only clears the flag that invalidateAll sets.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.view.BothSizeButton;

public class ViewDialerBarBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;
  /**
   * Gives each id a slot from 1 to 7; mapBindings places each found view at that index of the
   * bindings array.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
        sViewsWithIds.put(R.id.ll_left, 1);
        sViewsWithIds.put(R.id.iv_left, 2);
        sViewsWithIds.put(R.id.fl_center, 3);
        sViewsWithIds.put(R.id.btn_both, 4);
        sViewsWithIds.put(R.id.iv_center, 5);
        sViewsWithIds.put(R.id.ll_right, 6);
        sViewsWithIds.put(R.id.iv_right, 7);
    }
  // views
  public final BothSizeButton btnBoth;
  public final FrameLayout flCenter;
  public final ImageView ivCenter;
  public final ImageView ivLeft;
  public final ImageView ivRight;
  public final LinearLayout llLeft;
  public final LinearLayout llRight;
  private final LinearLayout llRoot;


  private long mDirtyFlags = -1L;
  public ViewDialerBarBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Eight slots: the root in slot 0 is found by tag and the rest by id, so only the root's tag
    // is cleared.
    final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
    this.btnBoth = (net.zaltatro.uuwifi.view.BothSizeButton) bindings[4];
    this.flCenter = (android.widget.FrameLayout) bindings[3];
    this.ivCenter = (android.widget.ImageView) bindings[5];
    this.ivLeft = (android.widget.ImageView) bindings[2];
    this.ivRight = (android.widget.ImageView) bindings[7];
    this.llLeft = (android.widget.LinearLayout) bindings[1];
    this.llRight = (android.widget.LinearLayout) bindings[6];
    this.llRoot = (android.widget.LinearLayout) bindings[0];
    this.llRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The only dirty bit; it marks a pending pass, though the pass binds nothing.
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
    // Nothing is observed, so every field change returns false and no rebind is requested.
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
  public static ViewDialerBarBinding inflate(View view, DataBindingComponent bindingComponent) {
    // Rejects views not tagged for this layout with a RuntimeException, so the casts in the
    // constructor never see a foreign layout.
    if (!"layout/view_dialer_bar_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
      return new ViewDialerBarBinding(bindingComponent, view);
  }

}
