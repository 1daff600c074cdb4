// Stand-in for the Android data binding adapters' ImageViewBindingAdapter, which no registry here
// serves.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewBindingAdapter {

    /**
     * Sets the image's drawable; null clears it.
     */
    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
}
