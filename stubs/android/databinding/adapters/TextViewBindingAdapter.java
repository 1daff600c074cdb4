// Stand-in for the Android data binding adapters' TextViewBindingAdapter, which no registry here
// serves.
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {

    /**
     * Sets the text unless the view already shows the same characters (null counts as empty), so
     * a rebind does not reset the cursor or selection.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        CharSequence newText = text == null ? "" : text;
        if (TextUtils.equals(oldText == null ? "" : oldText.toString(), newText.toString())) {
            return;
        }
        view.setText(text);
    }
}
