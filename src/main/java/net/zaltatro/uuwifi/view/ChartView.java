package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The data used on each of the last seven days, oldest on the left: one bar per day, its height
 * in proportion to the largest day, and a line joining the bar tops, above a base line.
 */
public class ChartView extends View {

    private static final int DAYS = 7;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path line = new Path();
    private int[] data = new int[DAYS];

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(Color.parseColor("#901E88E5"));
        linePaint.setColor(Color.parseColor("#FF8F00"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        axisPaint.setColor(Color.LTGRAY);
        axisPaint.setStrokeWidth(2f);
    }

    /**
     * The seven daily values, oldest first; null or missing days count as 0. Shown after
     * {@link #refreshChart()}.
     */
    public void setData(int[] data) {
        int[] days = new int[DAYS];
        if (data != null) {
            System.arraycopy(data, 0, days, 0, Math.min(DAYS, data.length));
        }
        this.data = days;
    }

    /**
     * Redraws the chart from the data last set.
     */
    public void refreshChart() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingRight() - left;
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (width <= 0 || height <= 0) {
            return;
        }
        int max = 0;
        for (int value : data) {
            max = Math.max(max, value);
        }
        float slot = width / DAYS;
        float barWidth = slot / 2;
        line.reset();
        for (int i = 0; i < DAYS; i++) {
            float barHeight = max == 0 ? 0 : height * data[i] / max;
            float centre = left + slot * i + slot / 2;
            float barTop = bottom - barHeight;
            canvas.drawRect(centre - barWidth / 2, barTop, centre + barWidth / 2, bottom, barPaint);
            if (i == 0) {
                line.moveTo(centre, barTop);
            } else {
                line.lineTo(centre, barTop);
            }
        }
        canvas.drawPath(line, linePaint);
        canvas.drawLine(left, bottom, left + width, bottom, axisPaint);
    }
}
