/*
 * Binds the dialer screen layout. That layout nests two included layouts, a title and a dialer
 * bar, beside a dial pad, two recycler views, an empty-list label and an action image. The
 * constructor maps ten views, registers both included bindings as contained bindings, and then
 * invalidateAll marks this binding and both children dirty. A change reported by either child sets
 * that child's own bit in mDirtyFlags. executeBindings clears the flags and then runs the pending
 * work of both children in the same pass.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zaltatro.app.view.DialPad.DialpadView;
import net.zaltatro.nuorui.R;

public class FragmentDialerBinding extends ViewDataBinding {
    /**
     * Sized to the ten binding slots, matching the array length used in the constructor.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(10);
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    public final DialpadView dialpad;
    public final ViewTitleBinding includeTitle;
    public final ViewDialerBarBinding includeDialerBar;
    public final ImageView ivAction;
    public final RecyclerView rcyMatchView;
    public final RecyclerView recyclerView;
    private final RelativeLayout rootLayout;
    public final LinearLayout statusLayout;
    public final TextView tvLstEmpty;
    public final View viewStatus;

    static {
        // Slot 0, the root, contains the view_title include, whose binding lands in slot 2. Slot
        // 1, statusLayout, contains the view_dialer_bar include, whose binding lands in slot 3.
        sIncludes.setIncludes(0, new String[]{"view_title"}, new int[]{2}, new int[]{R.layout.view_title});
        sIncludes.setIncludes(1, new String[]{"view_dialer_bar"}, new int[]{3}, new int[]{R.layout.view_dialer_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.view_status, 4);
        sViewsWithIds.put(R.id.recycler_view, 5);
        sViewsWithIds.put(R.id.rcy_match_view, 6);
        sViewsWithIds.put(R.id.tv_lst_empty, 7);
        sViewsWithIds.put(R.id.dialpad, 8);
        sViewsWithIds.put(R.id.iv_action, 9);
    }

    public FragmentDialerBinding(DataBindingComponent bindingComponent, View root) {
        // Two local field ids are tracked: 0 for the dialer bar binding and 1 for the title
        // binding, matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        this.mDirtyFlags = -1;
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.includeDialerBar = (ViewDialerBarBinding) bindings[3];
        setContainedBinding(this.includeDialerBar);
        this.dialpad = (DialpadView) bindings[8];
        this.ivAction = (ImageView) bindings[9];
        // statusLayout has no id entry in sViewsWithIds, so it is found through its binding tag,
        // and that tag is cleared here just like the root's.
        this.statusLayout = (LinearLayout) bindings[1];
        this.statusLayout.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rcyMatchView = (RecyclerView) bindings[6];
        this.recyclerView = (RecyclerView) bindings[5];
        this.includeTitle = (ViewTitleBinding) bindings[2];
        setContainedBinding(this.includeTitle);
        this.tvLstEmpty = (TextView) bindings[7];
        this.viewStatus = (View) bindings[4];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 marks a full rebind, while bits 1 and 2 are set by the child change handlers.
            // For example, from 0 a title change (2) followed by a bar change (1) leaves the flags
            // at 3.
            this.mDirtyFlags = 4;
        }
        this.includeTitle.invalidateAll();
        this.includeDialerBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // This binding's own flags can be zero while a child is still dirty, so both children are
        // asked as well.
        if (this.includeTitle.hasPendingBindings() || this.includeDialerBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeIncludeDialerBar((ViewDialerBarBinding) object, fieldId);
            case 1:
                return onChangeIncludeTitle((ViewTitleBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeIncludeDialerBar(ViewDialerBarBinding includeDialerBar, int fieldId) {
        switch (fieldId) {
            // Only field id 0 sets bit 1 and returns true, which requests a rebind. Any other id
            // returns false and leaves the flags unchanged.
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeIncludeTitle(ViewTitleBinding includeTitle, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    this.mDirtyFlags |= 2;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The children run after this binding's flags are cleared, the title first and then the
        // dialer bar.
        executeBindingsOn(this.includeTitle);
        executeBindingsOn(this.includeDialerBar);
    }

    public static FragmentDialerBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_dialer_0".equals(view.getTag())) {
            return new FragmentDialerBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
