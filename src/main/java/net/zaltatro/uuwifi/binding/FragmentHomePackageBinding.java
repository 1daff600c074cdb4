/*
 * Binds the home package layout, whose root is a SmartRefreshLayout. It contains network state and
 * download speed rows, a connected section and an unconnected section. The connected section holds
 * the current package, flow counters, a buy button and a weekly flow chart. The unconnected
 * section holds a grid of data packages. All twenty-two id views are exposed as public fields, and
 * no variables are bound. Construction maps twenty-three slots, tags the root and requests a pass;
 * executeBindings only resets the dirty flag, so nothing in this class writes to the views after
 * construction.
 */
package net.zaltatro.uuwifi.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.view.ChartView;
import net.zaltatro.uuwifi.view.MyGridView;

public class FragmentHomePackageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 22 follow the order of this table, for example tv_flow_count at 12 and its unit
     * at 13. An added id would take slot 23 and need the size passed to mapBindings raised to 24,
     * or the array would be too short.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long mDirtyFlags;
    public final Button btBuyFlow;
    public final ChartView cvWeekFlow;
    public final MyGridView gvDataPackage;
    public final ImageView ivDownloadSpeedPic;
    public final ImageView ivNetStatePic;
    public final LinearLayout llConnected;
    public final LinearLayout llSanwanbaoNotShow;
    public final LinearLayout llUnconnected;
    public final LinearLayout llUnconnectedPackage;
    public final LinearLayout llWeekFlow;
    public final SmartRefreshLayout refreshLayout;
    public final TextView tvAccountName;
    public final TextView tvBottomMorePackage;
    public final TextView tvDownloadSpeed;
    public final TextView tvFlowCount;
    public final TextView tvFlowCountUnit;
    public final TextView tvInvalidDate;
    public final TextView tvMorePackage;
    public final TextView tvNetState;
    public final TextView tvNetStateDecripet;
    public final TextView tvPackageForDevice;
    public final TextView tvPackageName;
    public final TextView tvUsedOrLeftFlow;

    static {
        sViewsWithIds.put(R.id.iv_net_state_pic, 1);
        sViewsWithIds.put(R.id.tv_net_state, 2);
        sViewsWithIds.put(R.id.tv_net_state_decripet, 3);
        sViewsWithIds.put(R.id.iv_download_speed_pic, 4);
        sViewsWithIds.put(R.id.tv_download_speed, 5);
        sViewsWithIds.put(R.id.ll_sanwanbao_not_show, 6);
        sViewsWithIds.put(R.id.ll_connected, 7);
        sViewsWithIds.put(R.id.tv_more_package, 8);
        sViewsWithIds.put(R.id.tv_package_name, 9);
        sViewsWithIds.put(R.id.tv_invalid_date, 10);
        sViewsWithIds.put(R.id.tv_used_or_left_flow, 11);
        sViewsWithIds.put(R.id.tv_flow_count, 12);
        sViewsWithIds.put(R.id.tv_flow_count_unit, 13);
        sViewsWithIds.put(R.id.bt_buy_flow, 14);
        sViewsWithIds.put(R.id.tv_package_for_device, 15);
        sViewsWithIds.put(R.id.ll_week_flow, 16);
        sViewsWithIds.put(R.id.tv_account_name, 17);
        sViewsWithIds.put(R.id.cv_week_flow, 18);
        sViewsWithIds.put(R.id.ll_unconnected, 19);
        sViewsWithIds.put(R.id.ll_unconnected_package, 20);
        sViewsWithIds.put(R.id.gv_data_package, 21);
        sViewsWithIds.put(R.id.tv_bottom_more_package, 22);
    }

    public FragmentHomePackageBinding(DataBindingComponent bindingComponent, View view) {
        // No local field ids are registered, because no observable object is tracked.
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1;
        // Twenty-three slots: the root at 0 plus twenty-two views found by id.
        Object[] bindings = mapBindings(bindingComponent, view, 23, sIncludes, sViewsWithIds);
        this.btBuyFlow = (Button) bindings[14];
        this.cvWeekFlow = (ChartView) bindings[18];
        this.gvDataPackage = (MyGridView) bindings[21];
        this.ivDownloadSpeedPic = (ImageView) bindings[4];
        this.ivNetStatePic = (ImageView) bindings[1];
        this.llConnected = (LinearLayout) bindings[7];
        this.llSanwanbaoNotShow = (LinearLayout) bindings[6];
        this.llUnconnected = (LinearLayout) bindings[19];
        this.llUnconnectedPackage = (LinearLayout) bindings[20];
        this.llWeekFlow = (LinearLayout) bindings[16];
        // The root is the refresh layout itself, so it is the only view whose layout tag is
        // cleared.
        this.refreshLayout = (SmartRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.tvAccountName = (TextView) bindings[17];
        this.tvBottomMorePackage = (TextView) bindings[22];
        this.tvDownloadSpeed = (TextView) bindings[5];
        this.tvFlowCount = (TextView) bindings[12];
        this.tvFlowCountUnit = (TextView) bindings[13];
        this.tvInvalidDate = (TextView) bindings[10];
        this.tvMorePackage = (TextView) bindings[8];
        this.tvNetState = (TextView) bindings[2];
        this.tvNetStateDecripet = (TextView) bindings[3];
        this.tvPackageForDevice = (TextView) bindings[15];
        this.tvPackageName = (TextView) bindings[9];
        this.tvUsedOrLeftFlow = (TextView) bindings[11];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the single dirty bit, meaning one pass is owed after construction or after an
            // explicit invalidate.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from construction until the first executeBindings runs, and again after
        // each invalidateAll.
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false tells the library that no observed change needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    /**
     * Rejects any view without this layout's tag. For example, a root tagged
     * layout/fragment_home_0 throws with that tag quoted in the message.
     */
    public static FragmentHomePackageBinding bind(View view, DataBindingComponent bindingComponent) {
        if ("layout/fragment_home_package_0".equals(view.getTag())) {
            return new FragmentHomePackageBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
