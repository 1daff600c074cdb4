/*
 * Binds the fragment_account_moudle layout: a root LinearLayout with an included title bar, a
 * status view, a SmartRefreshLayout, three FrameLayouts and help and logout rows. The title
 * binding is the only observed field; its changes set bit 0x1, and invalidateAll sets bit 0x2. A
 * bind pass takes and clears both bits under the lock and then runs the title's bindings, so
 * pending work in either one makes hasPendingBindings true.
 */
package net.zaltatro.uuwifi.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class FragmentAccountModuleBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    // views
    public final FrameLayout flEntrance;
    public final FrameLayout flInfo;
    public final FrameLayout flUnlogin;
    public final ImageView ivHelpRedPoint;
    public final LinearLayout llHelp;
    public final LinearLayout llLogout;
    private final LinearLayout rootLayout;
    public final SmartRefreshLayout refreshLayout;
    public final TextView tvHelp;
    public final TextView tvHelpContent;
    public final TextView tvLogout;
    public final View viewStatus;
    public final ViewTitleBinding viewTitle;


    public FragmentAccountModuleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observed field, the title include, which onFieldChange handles as localFieldId 0.
        super(bindingComponent, root, 1);
        // 13 slots: root at 0, title include at 1 and the 11 ids mapped to slots 2 to 12.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        // The FrameLayout fields come from ids frl_entrance (6), frl_info (4) and frl_unlogin (5),
        // as mapped in the static block.
        this.flEntrance = (android.widget.FrameLayout) bindings[6];
        this.flInfo = (android.widget.FrameLayout) bindings[4];
        this.flUnlogin = (android.widget.FrameLayout) bindings[5];
        this.ivHelpRedPoint = (android.widget.ImageView) bindings[10];
        this.llHelp = (android.widget.LinearLayout) bindings[7];
        this.llLogout = (android.widget.LinearLayout) bindings[11];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.refreshLayout = (SmartRefreshLayout) bindings[3];
        this.tvHelp = (android.widget.TextView) bindings[8];
        this.tvHelpContent = (android.widget.TextView) bindings[9];
        this.tvLogout = (android.widget.TextView) bindings[12];
        // Slot 2 is a plain View cast, so any widget type under that id fits.
        this.viewStatus = (android.view.View) bindings[2];
        this.viewTitle = (ViewTitleBinding) bindings[1];
        // Registers the included title as a child binding of this one.
        setContainedBinding(this.viewTitle);
        setRootTag(root);
        // Runs after viewTitle is assigned, because invalidateAll calls it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-invalidation bit, dropping any earlier bits, then invalidates the
            // title too.
            mDirtyFlags = 0x2L;
        }
        viewTitle.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the title counts, since executeBindings runs it.
        if (viewTitle.hasPendingBindings()) {
            return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewTitle((ViewTitleBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewTitle(ViewTitleBinding ViewTitle, int fieldId) {
        switch (fieldId) {
            case 0:
                // Records a change from the title as bit 0x1; any fieldId other than 0 is ignored
                // and returns false.
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking and clearing the bits together under the lock stops a bit set mid-pass from
            // being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The title's bindings run on every pass of this one.
        executeBindingsOn(this.viewTitle);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    public static FragmentAccountModuleBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag is compared exactly; a view from any other layout throws with the tag it
        // carries.
        if (!"layout/fragment_account_moudle_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentAccountModuleBinding(bindingComponent, view);
    }
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(13);
        // The title include sits inside the root (slot 0) at slot 1, using the view_title layout.
        sIncludes.setIncludes(0, new String[] {"view_title"},new int[] {1},new int[] {net.zaltatro.nuorui.R.layout.view_title});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.view_status, 2);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.refresh_layout, 3);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.frl_info, 4);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.frl_unlogin, 5);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.frl_entrance, 6);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_help, 7);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_help, 8);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_help_content, 9);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.iv_help_red_point, 10);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.ll_logout, 11);
        sViewsWithIds.put(net.zaltatro.nuorui.R.id.tv_logout, 12);
    }
}
