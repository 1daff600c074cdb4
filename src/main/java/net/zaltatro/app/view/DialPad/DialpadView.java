/*
 * Builds the dial pad in code with no layout file: the constructor adds the digits row, then four
 * rows of keys. Key presses and deletes change only the EditText. The getters hand that field and
 * the two icon views to callers, which read the text or attach their own listeners.
 */
package net.zaltatro.app.view.DialPad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.zaltatro.app.util.SoundPlayer;
import net.zaltatro.nuorui.R;

/**
 * 拨号盘
 * A row with the voicemail icon, the digits field and the delete button, above a 4 x 3 key pad.
 * Each key appends its character to the digits (with the click sound when needClickSound is on);
 * delete removes the last character.
 */
public class DialpadView extends LinearLayout {

    /**
     * Read in row order, three entries to a row, left to right.
     */
    private static final String[] KEYS = {
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "*", "0", "#"
    };

    private EditText digits;
    private ImageButton deleteButton;
    private ImageView voiceMail;

    public DialpadView(Context context) {
        this(context, null);
    }

    public DialpadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The digits row is added first so it sits above the keys in this vertical layout.
     */
    public DialpadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        addDigitsRow(context);
        addKeyRows(context);
    }

    private void addDigitsRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        voiceMail = new ImageView(context);
        voiceMail.setImageResource(android.R.drawable.stat_notify_voicemail);
        row.addView(voiceMail, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        digits = new EditText(context);
        digits.setSingleLine(true);
        digits.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the field take whatever width the icon and the delete button
        // leave.
        row.addView(digits, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        deleteButton = new ImageButton(context);
        deleteButton.setImageResource(android.R.drawable.ic_input_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is left alone; with "123" the range 2 to 3 is removed, leaving
                // "12".
                int length = digits.length();
                if (length > 0) {
                    digits.getText().delete(length - 1, length);
                }
            }
        });
        row.addView(deleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addKeyRows(Context context) {
        OnClickListener keyListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text added is the key's own label, so it is exactly the KEYS entry; the
                // sound flag is read from resources on every press.
                digits.append(((Button) v).getText());
                if (getResources().getBoolean(R.bool.needClickSound)) {
                    SoundPlayer.getInstance().play();
                }
            }
        };
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Indexes 0, 3, 6 and 9 open the four rows, and index 0 comes first, so row is never
            // null when a key is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setOnClickListener(keyListener);
            // Equal weights split each row into three keys of equal width.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public EditText getDigits() {
        return digits;
    }

    /**
     * Setting a new click listener on this view replaces the built-in delete behaviour.
     */
    public View getDeleteButton() {
        return deleteButton;
    }

    public View getVoiceMail() {
        return voiceMail;
    }
}
