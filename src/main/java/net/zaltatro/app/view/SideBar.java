package net.zaltatro.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条
 * Draws the letters top to bottom in equal slots. Touching a slot reports its letter to the
 * listener and shows it in the text view set by {@link #setTextView(TextView)}.
 */
public class SideBar extends View {

    /**
     * Receives the touched letter. The view calls {@link #onTouchingLetterChanged(String)}; its
     * default forwards to {@link #onLetterSelected(String)}, so an implementer overrides either one.
     */
    public interface OnTouchingLetterChangedListener {

        default void onTouchingLetterChanged(String s) {
            onLetterSelected(s);
        }

        default void onLetterSelected(String s) {
        }
    }

    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the slot under the finger, -1 while not touching.
     */
    private int choose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * The text view is made visible with the letter while touching and invisible on release.
     */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setLetters(List<String> letters) {
        this.letters = letters == null ? new ArrayList<String>() : letters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float slotHeight = (float) getHeight() / letters.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Baseline that centres the glyphs vertically in each slot.
        float baselineOffset = slotHeight / 2 - (metrics.ascent + metrics.descent) / 2;
        float x = getWidth() / 2f;
        for (int i = 0; i < letters.size(); i++) {
            canvas.drawText(letters.get(i), x, slotHeight * i + baselineOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (letters.isEmpty()) {
            return true;
        }
        int index = (int) (event.getY() / getHeight() * letters.size());
        // The listener fires only when the finger enters a new slot.
        if (index != choose && index >= 0 && index < letters.size()) {
            choose = index;
            String letter = letters.get(index);
            if (listener != null) {
                listener.onTouchingLetterChanged(letter);
            }
            if (textView != null) {
                textView.setText(letter);
                textView.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }
}
