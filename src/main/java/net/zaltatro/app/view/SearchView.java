package net.zaltatro.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 搜索框
 * A horizontal bar holding one single-line search field. Callers set the hint and listen to the
 * field through {@link #getEtSearch()}.
 */
public class SearchView extends LinearLayout {

    private final EditText etSearch;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        etSearch = new EditText(context);
        etSearch.setSingleLine(true);
        addView(etSearch, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public EditText getEtSearch() {
        return etSearch;
    }

    /**
     * Clears the text; text watchers on the field see the change.
     */
    public void reset() {
        etSearch.setText("");
    }
}
