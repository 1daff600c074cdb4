/*
 * Base for the swipe background row binding. The constructor stores the root and the three
 * clickable views that subclasses cast from their bindings arrays. Storing and applying the click
 * handler is left to subclasses such as ItemBackgroundSwipeBindingImpl and
 * ItemBackgroundSwipeBindingLandImpl.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class ItemBackgroundSwipeBinding extends android.databinding.ViewDataBinding {
    protected ItemBackgroundSwipeBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, RelativeLayout rootLayout, ImageView leftIcon, ImageView rightIcon, LinearLayout actionLayout) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.actionLayout = actionLayout;
    }
    /**
     * Written by the subclass setters and read in their executeBindings(); it is null until a
     * handler is set.
     */
    protected View.OnClickListener clickHandler;
    public final RelativeLayout rootLayout;
    public final ImageView leftIcon;
    public final ImageView rightIcon;
    public final LinearLayout actionLayout;
    /**
     * Implementations store the handler and mark it dirty; it reaches the views when executeBindings() runs.
     */
    public abstract void setClickHandler(View.OnClickListener clickHandler);
}
