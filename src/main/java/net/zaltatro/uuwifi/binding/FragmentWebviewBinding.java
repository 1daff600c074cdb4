/*
 * Holds typed references to the five views of the webview fragment layout, found through
 * sViewsWithIds, plus the root FrameLayout in slot 0. It binds no variables: invalidateAll() sets
 * bit 0x1, executeBindings() clears it under the same lock without touching any view, and
 * hasPendingBindings() reports whether the bit is set. bind(...) accepts only a view whose tag
 * matches this layout's string.
 */
package net.zaltatro.uuwifi.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.view.NestedScrollWebView;

public class FragmentWebviewBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button backButton;
    public final LinearLayout errorLayout;
    private final FrameLayout rootLayout;
    public final ProgressBar progressBar;
    public final TextView emptyText;
    public final NestedScrollWebView webView;
    private long mDirtyFlags = -1L;
    static {
        // Slots 1 to 5 must match the casts in the constructor; for example, web_view goes to slot
        // 1 and becomes the NestedScrollWebView field.
        sViewsWithIds.put(R.id.web_view, 1);
        sViewsWithIds.put(R.id.ll_error, 2);
        sViewsWithIds.put(R.id.tv_empty, 3);
        sViewsWithIds.put(R.id.btn_goback_home, 4);
        sViewsWithIds.put(R.id.progress_bar, 5);
    }
    public FragmentWebviewBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots hold the root at 0 and the five mapped ids; an id absent from the layout
        // leaves its field null.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.backButton = (Button) bindings[4];
        this.errorLayout = (LinearLayout) bindings[2];
        this.rootLayout = (FrameLayout) bindings[0];
        // Clears the tag mapBindings read from the root before setRootTag(root) attaches this
        // binding.
        this.rootLayout.setTag(null);
        this.progressBar = (ProgressBar) bindings[5];
        this.emptyText = (TextView) bindings[3];
        this.webView = (NestedScrollWebView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Assigns the single dirty bit outright, then calls requestRebind().
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Swapping the flags for 0 under the lock is the whole pass; no view changes.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    public static FragmentWebviewBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/fragment_webview_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentWebviewBinding(bindingComponent, view);
    }
}
