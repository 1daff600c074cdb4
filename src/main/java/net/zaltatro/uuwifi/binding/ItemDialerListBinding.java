/*
 * Binds one list row to a FullEntry item and a click listener, and keeps an included
 * swipe-background binding in step with it. Setters and item property changes each set a bit in
 * mDirtyFlags under the object lock and request a rebind. executeBindings then swaps out the
 * flags, calls only the item getters whose bits are set, and pushes the values into the matching
 * views. The included binding is invalidated, checked for pending work and executed along with
 * this one, so callers can treat the pair as one binding.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.app.view.swipemaker.SwipeLayout;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.menu.FullEntry;
import net.zaltatro.uuwifi.view.BothSideCoordinatorLayout;

public class ItemDialerListBinding extends ViewDataBinding {
  /**
   * Fourteen binding slots; the included item_background_swipe layout sits inside the view in slot
   * 2, and its binding fills slot 12.
   */
  private static final IncludedLayouts sIncludes;
  /**
   * Maps R.id.foregroundView to slot 13, which the constructor casts to SwipeLayout; views found
   * by id rather than by tag do not have their tags cleared.
   */
  private static final SparseIntArray sViewsWithIds;
  // views
  public final CheckBox checkBox;
  public final BothSideCoordinatorLayout coordinatorLayout;
  public final SwipeLayout swipeLayout;
  public final ImageView ivIcon;
  private final LinearLayout llContent;
  /**
   * Child binding for the included background; it is handed the same click listener as
   * rlContainer.
   */
  private final ItemBackgroundSwipeBinding includeBackground;
  public final ImageView ivArrow;
  public final RelativeLayout rlContainer;
  public final TextView tvName;
  public final TextView tvSubtitle;
  // variables
  private View.OnClickListener clickListener;
  private FullEntry item;


  /**
   * Bit layout: 0x1 item replaced, 0x2 click listener, 0x4 through 0x1000 one bit per item
   * property (see onChangeItem), 0x2000 full refresh. The initial -1 is replaced by invalidateAll
   * in the constructor.
   */
  private long mDirtyFlags = -1L;
  static {
    sIncludes = new IncludedLayouts(14);
    sIncludes.setIncludes(2,
      new String[] {"item_background_swipe"},
      new int[] {12},
      new int[] {R.layout.item_background_swipe});
      sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.foregroundView, 13);
  }
  public final TextView tvNumber;
  public final TextView tvLabel;
  public final TextView tvDetail;
  public final TextView tvTime;
  public ItemDialerListBinding(DataBindingComponent bindingComponent, View root) {
    // One observable field is tracked, matching the single registration slot 0 that setItem uses.
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
    this.checkBox = (android.widget.CheckBox) bindings[4];
    this.checkBox.setTag(null);
    this.coordinatorLayout = (net.zaltatro.uuwifi.view.BothSideCoordinatorLayout) bindings[2];
    this.coordinatorLayout.setTag(null);
    this.swipeLayout = (net.zaltatro.app.view.swipemaker.SwipeLayout) bindings[13];
    this.ivIcon = (android.widget.ImageView) bindings[8];
    this.ivIcon.setTag(null);
    this.llContent = (android.widget.LinearLayout) bindings[0];
    this.llContent.setTag(null);
    this.includeBackground = (net.zaltatro.uuwifi.binding.ItemBackgroundSwipeBinding) bindings[12];
    // Registers includeBackground as a child of this binding.
    setContainedBinding(includeBackground);
    this.ivArrow = (android.widget.ImageView) bindings[7];
    this.ivArrow.setTag(null);
    this.rlContainer = (android.widget.RelativeLayout) bindings[3];
    this.rlContainer.setTag(null);
    this.tvName = (android.widget.TextView) bindings[5];
    this.tvName.setTag(null);
    this.tvSubtitle = (android.widget.TextView) bindings[1];
    this.tvSubtitle.setTag(null);
    this.tvNumber = (android.widget.TextView) bindings[10];
    this.tvNumber.setTag(null);
    this.tvLabel = (android.widget.TextView) bindings[6];
    this.tvLabel.setTag(null);
    this.tvDetail = (android.widget.TextView) bindings[9];
    this.tvDetail.setTag(null);
    this.tvTime = (android.widget.TextView) bindings[11];
    this.tvTime.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2000 is part of every mask in executeBindings, so a full refresh re-reads every getter
        // and rebinds every view, the listener bindings included.
        mDirtyFlags = 8192L;
    }
    // Also marks the included binding dirty; its values are pushed when executeBindings reaches
    // executeBindingsOn.
    includeBackground.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the included binding counts as pending work here.
    if (includeBackground.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
    synchronized(this) {
        // Bit 0x2 is tested only by the listener bindings and is left out of the 0x3ffd gate, so a
        // listener change does not re-read any item getter.
        mDirtyFlags |= 2L;
    }
    notifyPropertyChanged(11);
    super.requestRebind();
  }
  public void setItem(FullEntry item) {
    // Moves the change registration in slot 0 to the new item, so later property changes on it
    // arrive in onFieldChange with localFieldId 0.
    updateRegistration(0, item);
    this.item = item;
    synchronized(this) {
        // Bit 0x1 is in every item mask, so a new item refreshes all item-derived views but not
        // the listener bindings.
        mDirtyFlags |= 1L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // Slot 0 is the only registered observable, the item set in setItem.
      case 0 :
        return onChangeItem((FullEntry) object, fieldId);
    }
    return false;
  }
  // Maps the changed property id of the item to its dirty flag.
  private boolean onChangeItem(FullEntry item, int fieldId) {
    switch (fieldId) {
      // Id 0 sets the same bit as replacing the item, so every item-derived view is refreshed.
      case 0: {
        synchronized(this) {
                mDirtyFlags |= 1L;
            }
        return true;
            }
      // Each id below sets one bit that executeBindings tests for exactly one getter; id 20 sets
      // 0x4, which drives getFooter into tvSubtitle's text.
      case 20: {
        synchronized(this) {
                mDirtyFlags |= 4L;
            }
        return true;
            }
      // Id 10 covers the pinned state, which controls tvSubtitle's visibility independently of its
      // text.
      case 10: {
        synchronized(this) {
                mDirtyFlags |= 8L;
            }
        return true;
            }
      case 2: {
        synchronized(this) {
                mDirtyFlags |= 16L;
            }
        return true;
            }
      case 18: {
        synchronized(this) {
                mDirtyFlags |= 32L;
            }
        return true;
            }
      case 17: {
        synchronized(this) {
                mDirtyFlags |= 64L;
            }
        return true;
            }
      // Example: id 25 sets 0x80; of all the masks, only 0x2081 contains it (besides the gate), so
      // the pass calls getTitle alone and sets tvLabel.
      case 25: {
        synchronized(this) {
                mDirtyFlags |= 128L;
            }
        return true;
            }
      case 5: {
        synchronized(this) {
                mDirtyFlags |= 256L;
            }
        return true;
            }
      case 14: {
        synchronized(this) {
                mDirtyFlags |= 512L;
            }
        return true;
            }
      case 27: {
        synchronized(this) {
                mDirtyFlags |= 1024L;
            }
        return true;
            }
      case 21: {
        synchronized(this) {
                mDirtyFlags |= 2048L;
            }
        return true;
            }
      case 29: {
        synchronized(this) {
                mDirtyFlags |= 4096L;
            }
        return true;
            }
    }
    // Ids not listed return false, so no rebind is requested for them.
    return false;
  }





  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing the flags under the lock means a change that arrives during the pass
    // sets fresh bits and schedules another pass instead of being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
      java.lang.String itemGetTitle = null;
      // Locals snapshot the fields, so the whole pass works with one listener and one item.
      android.view.View.OnClickListener clickListener = this.clickListener;
      java.lang.String javaLangStringValueOfItemGetKey = null;
      char itemGetKey = 0;
      java.lang.String itemGetNumber = null;
      android.graphics.drawable.Drawable itemGetBadge = null;
      boolean itemGetChecked = false;
      int itemPinnedInt8Gone = 0;
      int itemLockedInt8Gone = 0;
      boolean itemPinned = false;
      java.lang.String itemGetSummary = null;
      android.graphics.drawable.Drawable itemGetIcon = null;
      net.zaltatro.uuwifi.menu.FullEntry item = this.item;
      boolean itemLocked = false;
      java.lang.String itemGetFooter = null;
      java.lang.String itemGetDetail = null;

      // 0x3ffd is every bit except the listener bit 0x2, so a listener-only change skips all item
      // getters.
      if ((dirtyFlags & 0x3ffdL) != 0) {


              if (((dirtyFlags & 0x2021L) != 0)) {
                    // With a null item each local keeps its default (null, false, 0), so the
                    // getter-backed strings and drawables are bound as null, and the pinned- and
                    // locked-driven views end up GONE.
                    if (item != null) {
                        itemGetIcon = item.getIcon();
                    }
              }

              if (((dirtyFlags & 0x2201L) != 0)) {
                    if (item != null) {
                        itemGetBadge = item.getBadge();
                    }
              }

              if (((dirtyFlags & 0x2009L) != 0)) {
                    if (item != null) {
                        itemPinned = item.isPinned();
                    }
                if((dirtyFlags & 0x2009L) != 0) {
                    if(itemPinned) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                        // View.VISIBLE when pinned, else View.GONE
                        itemPinnedInt8Gone = ((itemPinned) ? (0) : (8));
              }


              if (((dirtyFlags & 0x2801L) != 0)) {
                    if (item != null) {
                        itemGetDetail = item.getDetail();
                    }
              }

              if (((dirtyFlags & 0x2011L) != 0)) {
                    if (item != null) {
                        itemGetChecked = item.isSelected();
                    }
              }

              if (((dirtyFlags & 0x2081L) != 0)) {
                    if (item != null) {
                        itemGetTitle = item.getTitle();
                    }
              }

              if (((dirtyFlags & 0x2101L) != 0)) {
                    if (item != null) {
                        itemLocked = item.isLocked();
                    }
                if((dirtyFlags & 0x2101L) != 0) {
                    if(itemLocked) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }


                        // View.VISIBLE when locked, else View.GONE
                        itemLockedInt8Gone = ((itemLocked) ? (0) : (8));
              }

              if (((dirtyFlags & 0x2041L) != 0)) {


                    if (item != null) {
                        // tvName shows the key char as a one-character string; with a null item
                        // the char stays 0.
                        itemGetKey = item.getKey();
                    }


                        javaLangStringValueOfItemGetKey = java.lang.String.valueOf(itemGetKey);
              }

              if (((dirtyFlags & 0x2401L) != 0)) {
                    if (item != null) {
                        itemGetSummary = item.getSummary();
                    }
              }

              if (((dirtyFlags & 0x2005L) != 0)) {
                    if (item != null) {
                        itemGetFooter = item.getFooter();
                    }
              }

              if (((dirtyFlags & 0x3001L) != 0)) {
                    if (item != null) {
                        // Bit 0x1000 (property id 29) gates this read, and the value ends up in
                        // tvTime.
                        itemGetNumber = item.getNote();
                    }
              }
      }
      // From here each view is updated only when its own mask matches, using the values read
      // above.
      if ((dirtyFlags & 0x2011L) != 0) {


          android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, (itemGetChecked));
      }
      if ((dirtyFlags & 0x2201L) != 0) {


          // ivIcon shows the badge; the icon from getIcon goes to tvName's background instead.
          android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivIcon, itemGetBadge);
      }
      if ((dirtyFlags & 0x2002L) != 0) {

          this.includeBackground.setClickHandler(clickListener);
          this.rlContainer.setOnClickListener(clickListener);
      }
      if ((dirtyFlags & 0x2101L) != 0) {


          this.ivArrow.setVisibility(itemLockedInt8Gone);
      }
      if ((dirtyFlags & 0x2021L) != 0) {


          // tvName takes two bindings, a background from getIcon (0x20) and text from getKey
          // (0x40), which refresh independently.
          android.databinding.adapters.ViewBindingAdapter.setBackground(this.tvName, itemGetIcon);
      }
      if ((dirtyFlags & 0x2041L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, javaLangStringValueOfItemGetKey);
      }
      if ((dirtyFlags & 0x2005L) != 0) {


          // tvSubtitle's text (0x4, footer) and its visibility (0x8, pinned) have separate bits.
          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSubtitle, itemGetFooter);
      }
      if ((dirtyFlags & 0x2009L) != 0) {


          this.tvSubtitle.setVisibility(itemPinnedInt8Gone);
      }
      if ((dirtyFlags & 0x2801L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvNumber, itemGetDetail);
      }
      if ((dirtyFlags & 0x2081L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvLabel, itemGetTitle);
      }
      if ((dirtyFlags & 0x2401L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvDetail, itemGetSummary);
      }
      if ((dirtyFlags & 0x3001L) != 0) {


          android.databinding.adapters.TextViewBindingAdapter.setText(this.tvTime, itemGetNumber);
      }
      // Runs the included binding's pending work after this binding's views are set, including the
      // listener handed to it above.
      executeBindingsOn(includeBackground);
  }
  public static ItemDialerListBinding inflate(View view, DataBindingComponent bindingComponent) {
    // Rejects views not tagged for this layout, so a row from another layout fails with a
    // RuntimeException rather than a cast error in the constructor.
    if (!"layout/item_dialer_list_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
      return new ItemDialerListBinding(bindingComponent, view);
  }

}
