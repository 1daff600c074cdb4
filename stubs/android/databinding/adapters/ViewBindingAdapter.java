// Stand-in for the Android data binding adapters' ViewBindingAdapter, which no registry here
// serves.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {

    /**
     * Sets the view's background; null removes it.
     */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
