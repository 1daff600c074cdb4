/*
 * Adds nothing to Button: each of the three constructors only passes its arguments to the matching
 * Button constructor, so it inflates and behaves as a plain Button.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The centre button of the dialer bar.
 */
public class BothSizeButton extends Button {

    public BothSizeButton(Context context) {
        super(context);
    }

    public BothSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BothSizeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
