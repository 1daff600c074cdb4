/*
 * Static view helpers: shrinking a TextView's text to fit its width, and an outline provider that
 * shapes a view as an oval.
 */
package net.zaltatro.app.util;

import android.graphics.Outline;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

/**
 * View工具类
 *
 */
public class ViewUtil {

    /**
     * 当文字长度超出View边界，自动缩放文字大小
     *
     * @param textView
     * @param beginSize 默认大小，如果文字长度超出TextView的地段，会自动缩放
     * @param minSize   限制缩放下线；不建议过小，文本显示过小，用户基本上无法阅读
     */
    public static void autoSizeText(final TextView textView, final int beginSize, final int minSize) {
        final Paint paint = textView.getPaint();

        // Width is 0 before layout, and then nothing changes.
        final int viewLength = textView.getWidth();
        if (viewLength != 0) {
            final int textSize = beginSize;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            final String strTmp = textView.getText().toString();
            final float len = paint.measureText(strTmp);
            // The size is set to beginSize first so the paint measures at that size; width over
            // text length gives the scale. For example a 200 px view and 250 px of text at 40 px
            // give ratio 0.8 and size 32 px, never below minSize. Empty text gives an infinite
            // ratio and keeps beginSize.
            float ratio = viewLength / len;
            if (ratio <= 1.0f) {
                float autoSize = Math.max(minSize, ratio * textSize);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, autoSize);
            }
        }
    }


    private static final ViewOutlineProvider OVAL_OUTLINE =
            new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval spans the view's full width and height.
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            };

}
