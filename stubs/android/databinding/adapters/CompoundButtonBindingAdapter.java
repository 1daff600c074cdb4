// Stand-in for the Android data binding adapters' CompoundButtonBindingAdapter, which no registry
// here serves.
package android.databinding.adapters;

import android.widget.CompoundButton;

public class CompoundButtonBindingAdapter {

    /**
     * Checks or unchecks the button; an unchanged state calls no listener.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
