/*
 * Binds a dialog button row made of a root LinearLayout plus a negative and a positive Button,
 * exposed for callers to attach behaviour. With no variables, a rebind only clears the flag that
 * invalidateAll sets.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.zaltatro.nuorui.R;

public class LayoutDialogBtnBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;
  /**
   * The buttons are found by id into slots 1 and 2; the static block fills this array before any
   * constructor runs.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
        sViewsWithIds.put(R.id.btn_negative, 1);
        sViewsWithIds.put(R.id.btn_positive, 2);
    }
  // views
  public final Button btnNegative;
  public final Button btnPositive;
  private final LinearLayout llRoot;


  private long mDirtyFlags = -1L;
  public LayoutDialogBtnBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Three slots: the root in slot 0 is found by its tag, so only the root's tag is cleared.
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
    this.btnNegative = (android.widget.Button) bindings[1];
    this.btnPositive = (android.widget.Button) bindings[2];
    this.llRoot = (android.widget.LinearLayout) bindings[0];
    this.llRoot.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The only dirty bit; it marks a pending pass that binds nothing.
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
  public static LayoutDialogBtnBinding inflate(View view, DataBindingComponent bindingComponent) {
    // Rejects views not tagged for this layout with a RuntimeException before the constructor
    // casts anything.
    if (!"layout/layout_dialog_btn_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
      return new LayoutDialogBtnBinding(bindingComponent, view);
  }

}
