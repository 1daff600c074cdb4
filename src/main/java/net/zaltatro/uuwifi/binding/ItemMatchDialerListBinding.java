/*
 * Binds a compact list row to a SimpleEntry: its key and icon go to tvName, its title to tvTitle
 * and its summary to tvSubtitle. setItem and property changes on the item set bits in mDirtyFlags
 * and request a rebind. executeBindings takes and clears the flags, then reads and binds only the
 * parts whose bits are set.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ItemMatchDialerListBinding extends ViewDataBinding {
  private static final IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
  // views
  public final RelativeLayout rlRoot;
  public final TextView tvName;
  public final TextView tvTitle;
  public final TextView tvSubtitle;
  // variables
  private net.zaltatro.uuwifi.menu.SimpleEntry item;


  /**
   * Bits: 0x1 item replaced, 0x2 icon, 0x4 key, 0x8 title, 0x10 summary, 0x20 full refresh set by
   * invalidateAll.
   */
  private long mDirtyFlags = -1L;
  public ItemMatchDialerListBinding(DataBindingComponent bindingComponent, View root) {
    // One observable slot, used by setItem for the item.
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
    this.rlRoot = (android.widget.RelativeLayout) bindings[0];
    this.rlRoot.setTag(null);
    this.tvName = (android.widget.TextView) bindings[1];
    this.tvName.setTag(null);
    this.tvTitle = (android.widget.TextView) bindings[2];
    this.tvTitle.setTag(null);
    this.tvSubtitle = (android.widget.TextView) bindings[3];
    this.tvSubtitle.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 32L;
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

  public void setItem(net.zaltatro.uuwifi.menu.SimpleEntry item) {
    // Moves the change registration in slot 0 to the new item so its property changes reach
    // onFieldChange.
    updateRegistration(0, item);
    this.item = item;
    synchronized(this) {
        // Bit 0x1 is in all four masks, so a new item rebinds all three text views and the
        // background.
        mDirtyFlags |= 1L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeItem((net.zaltatro.uuwifi.menu.SimpleEntry) object, fieldId);
    }
    return false;
  }
  // Maps the changed property id of the item to its dirty flag.
  private boolean onChangeItem(net.zaltatro.uuwifi.menu.SimpleEntry item, int fieldId) {
    switch (fieldId) {
      // Id 0 sets the item bit, refreshing every view just as setItem does.
      case 0: {
        synchronized(this) {
                mDirtyFlags |= 1L;
            }
        return true;
            }
      // Example: id 18 sets 0x2; only the 0x23 mask contains it, so executeBindings calls getIcon
      // alone and resets tvName's background.
      case 18: {
        synchronized(this) {
                mDirtyFlags |= 2L;
            }
        return true;
            }
      case 17: {
        synchronized(this) {
                mDirtyFlags |= 4L;
            }
        return true;
            }
      case 25: {
        synchronized(this) {
                mDirtyFlags |= 8L;
            }
        return true;
            }
      case 27: {
        synchronized(this) {
                mDirtyFlags |= 16L;
            }
        return true;
            }
    }
    // Other ids return false and leave the flags untouched.
    return false;
  }





  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Taking and clearing the flags under the lock lets a change made during binding schedule
        // a fresh pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
      java.lang.String itemGetTitle = null;
      java.lang.String javaLangStringValueOfItemGetKey = null;
      char itemGetKey = 0;
      java.lang.String itemGetSummary = null;
      android.graphics.drawable.Drawable itemGetIcon = null;
      net.zaltatro.uuwifi.menu.SimpleEntry item = this.item;

      // 0x3f is the union of all bits; with no bits set, nothing is read or bound.
      if ((dirtyFlags & 0x3fL) != 0) {


              if (((dirtyFlags & 0x29L) != 0)) {
                    // If item is null the locals keep their defaults, so a null title, summary and
                    // background are bound and the key char stays 0.
                    if (item != null) {
                        itemGetTitle = item.getTitle();
                    }
              }
              if (((dirtyFlags & 0x25L) != 0)) {


                    if (item != null) {
                        itemGetKey = item.getKey();
                    }


                        javaLangStringValueOfItemGetKey = java.lang.String.valueOf(itemGetKey);
              }
              if (((dirtyFlags & 0x31L) != 0)) {
                    if (item != null) {
                        itemGetSummary = item.getSummary();
                    }
              }
              if (((dirtyFlags & 0x23L) != 0)) {
                    if (item != null) {
                        itemGetIcon = item.getIcon();
                    }
              }
      }
      if ((dirtyFlags & 0x23L) != 0) {


          // tvName gets its background and its text from separate bits, so an icon change leaves
          // the text alone and a key change leaves the background alone.
          android.databinding.adapters.ViewBindingAdapter.setBackground(this.tvName, itemGetIcon);
      }
      if ((dirtyFlags & 0x25L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, javaLangStringValueOfItemGetKey);
      }
      if ((dirtyFlags & 0x29L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, itemGetTitle);
      }
      if ((dirtyFlags & 0x31L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, itemGetSummary);
      }
  }
  public static ItemMatchDialerListBinding inflate(View view, DataBindingComponent bindingComponent) {
    // Rejects views not tagged for this layout with a RuntimeException before any cast is
    // attempted.
    if (!"layout/item_match_dialer_list_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
      return new ItemMatchDialerListBinding(bindingComponent, view);
  }

}
