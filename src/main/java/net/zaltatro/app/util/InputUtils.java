package net.zaltatro.app.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Arrays;

import net.zaltatro.app.base.BaseApplication;

/**
 * Soft keyboard and input filter helpers.
 */
public class InputUtils {

    /**
     * 隐藏软键盘
     * The keyboard hides only while it serves the window that the view is attached to; a view that
     * is detached (no window token) does nothing.
     *
     * @param view  any view of the window that has the keyboard, usually the EditText itself
     * @param flags the flags of InputMethodManager.hideSoftInputFromWindow: 0, or
     *              InputMethodManager.HIDE_NOT_ALWAYS (2) to keep a keyboard that the user opened
     *              explicitly
     */
    public static void hideSoftInput(View view, int flags) {
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    /**
     * 隐藏当前界面的软键盘
     * Uses the newest BaseActivity (BaseApplication.getTopActivity()): its focused view, or its
     * whole window when nothing has focus. A keyboard that serves another window, such as a dialog
     * still showing, is not hidden; once the dialog is dismissed its keyboard belongs to the
     * activity again.
     */
    public static void hideSoftInput() {
        Activity activity = BaseApplication.getTopActivity();
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        hideSoftInput(focused != null ? focused : activity.getWindow().getDecorView(), 0);
    }

    /**
     * 限制输入内容
     * The filter is added after the EditText's own ones, so a maxLength from the layout stays.
     *
     * @param mode 2 (the one mode in use): emoji and every other character outside the Basic
     *             Multilingual Plane are dropped as they are typed or pasted; these are the
     *             4-byte UTF-8 characters that many servers can't store
     */
    public static void limitInput(EditText editText, int mode) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] withLimit = Arrays.copyOf(filters, filters.length + 1);
        withLimit[filters.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isSurrogate(c)) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(c);
                    }
                }
                // null keeps the source as it is, so spans survive when nothing was dropped.
                return kept;
            }
        };
        editText.setFilters(withLimit);
    }
}
