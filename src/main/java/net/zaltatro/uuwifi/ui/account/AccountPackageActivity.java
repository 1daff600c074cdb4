/*
 * Shows the user's data packages as a vertical list of cards. The BaseActivity hooks split the
 * work. initParams sets the status bar and content view and injects the annotated fields, and
 * initView fills the title bar. initData reads the package list from the launching intent, sorts
 * it newest effect date first and inflates one card per package into packsLayout. The back button
 * and a left fling both close the screen.
 */
package net.zaltatro.uuwifi.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.util.FormatUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountPackageActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    private ImageButton backButton;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.ll_packs)
    private LinearLayout packsLayout;

    /**
     * Stays null when the intent has no "extra_my_data_package" extra; every later use checks for
     * null, so the screen then shows no cards.
     */
    private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Android5.0以上设置状态栏颜色
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }

        setContentView(R.layout.activity_account_package);
        // Injection must follow setContentView, since the annotated views are looked up in the
        // inflated layout.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(R.string.account_package);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "extra_my_data_package")) {
            pkgInfoList = intent.getParcelableArrayListExtra("extra_my_data_package");
        }

        //按生效时间倒序排序
        if (pkgInfoList != null) {
            // Sorts the list in place, so cards are added newest first.
            Collections.sort(pkgInfoList, new PkgInfoComparator());
        }
        //创建各种套餐情况的View
        addPackageViews(pkgInfoList);
    }

    private void addPackageViews(List<MyDataPackageBean.PkgInfoListBean> pkgInfoList) {
        if (pkgInfoList != null) {
            for (MyDataPackageBean.PkgInfoListBean pkgInfoListBean : pkgInfoList) {
                packsLayout.addView(createPackageItem(this, pkgInfoListBean));
            }
        }
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
    }

    /**
     * A left fling closes the screen the same way as the back button.
     */
    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * This is a raw Comparator: compare casts both arguments, so the list must hold only
     * PkgInfoListBean items.
     */
    private class PkgInfoComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareEffectDate((MyDataPackageBean.PkgInfoListBean) o1, (MyDataPackageBean.PkgInfoListBean) o2);
        }

        public int compareEffectDate(MyDataPackageBean.PkgInfoListBean pkg1, MyDataPackageBean.PkgInfoListBean pkg2) {
            // Descending order: a package with effect date 2000 comes before one with 1000,
            // because the result is positive.
            long date1 = pkg1.getEffectDate();
            long date2 = pkg2.getEffectDate();
            // Explicit comparisons avoid subtracting longs, whose difference could overflow when
            // narrowed to int.
            return date2 > date1 ? 1 : (date2 < date1 ? -1 : 0);
        }
    }

    /**
     * 创建各种套餐情况
     */
    private LinearLayout createPackageItem(Context context, MyDataPackageBean.PkgInfoListBean bean) {
        //不能设置为null，否则addView进去，确切说是创建的时候，属性无效
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_account_package, packsLayout, false);

        // 1表示日租套餐，2表示包月套餐
        if (bean.getType() == 1) {
            // Only types 1 and 2 fill the description, remaining amount, type label and icon; any
            // other type keeps the layout's defaults there. The common fields after this branch
            // are set for every type. The price shows getPrice()/1000f, so 12500 appears as 12.5
            // followed by the yuan string.
            String pkgTitle = bean.getTitle();
            // A missing title falls back to a generic day-rent name, and the remaining amount is
            // shown in days.
            if (TextUtils.isEmpty(pkgTitle)) {
                pkgTitle = getString(R.string.rent_package);
            }
            ((TextView) itemLayout.findViewById(R.id.tv_package_desc)).setText(pkgTitle);
            ((TextView) itemLayout.findViewById(R.id.tv_package_rest)).setText(getString(R.string.item_package_rest) + bean.getRest() + context.getString(R.string.day));
            ((TextView) itemLayout.findViewById(R.id.tv_package_type)).setText(R.string.item_package_packages_rent);
            ((ImageView) itemLayout.findViewById(R.id.iv_package_icon)).setImageResource(R.drawable.account_day_package_valid);
        } else if (bean.getType() == 2) {
            String pkgTitle = bean.getTitle();
            if (TextUtils.isEmpty(pkgTitle)) {
                pkgTitle = getString(R.string.data_package);
            }
            ((TextView) itemLayout.findViewById(R.id.tv_package_desc)).setText(pkgTitle);
            // When package_no_limit is set, every monthly package shows as unlimited regardless of
            // getRest(). Otherwise the rest is shown in MB, so 500 gives "500M".
            if (getResources().getBoolean(R.bool.package_no_limit)) {
                ((TextView) itemLayout.findViewById(R.id.tv_package_rest)).setText(getString(R.string.item_package_rest) + getString(R.string.unlimit_package));
            } else {
                ((TextView) itemLayout.findViewById(R.id.tv_package_rest)).setText(getString(R.string.item_package_rest) + bean.getRest() + "M");
            }
            ((TextView) itemLayout.findViewById(R.id.tv_package_type)).setText(R.string.item_package_package_buy_data);
            ((ImageView) itemLayout.findViewById(R.id.iv_package_icon)).setImageResource(R.drawable.account_month_package_valid);
        }
        ((TextView) itemLayout.findViewById(R.id.tv_package_price)).setText(String.format("%s%s", bean.getPrice() / 1000f, context.getString(R.string.yuan)));
        ((TextView) itemLayout.findViewById(R.id.tv_package_avlid_period)).setText(getString(R.string.valid_period) + bean.getExpireDays() + getString(R.string.day));
        ((TextView) itemLayout.findViewById(R.id.tv_package_area)).setText(String.format("%s%s", getString(R.string.package_area), AppUtils.getAreaName(bean.getArea())));
        //匹配设备
        String vid = bean.getVid();
        // An empty vid or "*" means the package fits all devices; any other value is shown through
        // FormatUtils.buildOemName.
        if (TextUtils.isEmpty(vid)||vid.equals("*")) {
            ((TextView)itemLayout. findViewById(R.id.tv_package_tip)).setText(R.string.match_all_device);
        } else {
            if (!TextUtils.isEmpty(vid)) {
                ((TextView)itemLayout. findViewById(R.id.tv_package_tip)).setText(String.format("%s%s", getString(R.string.item_package_match_device), FormatUtils.buildOemName(vid)));
            }
        }

        //套餐状态:2为待激活
        if (bean.getSuiteState() == 2) {
            ((TextView) itemLayout.findViewById(R.id.tv_package_inavlid_date)).setVisibility(View.GONE);
            ((TextView) itemLayout.findViewById(R.id.tv_package_buy_date)).setText(String.format("%s%s", getString(R.string.package_state), getString(R.string.wait_avtive)));
        } else {
            ((TextView) itemLayout.findViewById(R.id.tv_package_inavlid_date)).setText(String.format("%s%s", getString(R.string.expire_day), DateUtil.formatMillis(bean.getInvalidDate(), "yyyy-MM-dd HH:mm")));
            ((TextView) itemLayout.findViewById(R.id.tv_package_buy_date)).setText(String.format("%s%s", getResources().getString(R.string.item_effect_date), DateUtil.formatMillis(bean.getEffectDate(), "yyyy-MM-dd")));
        }
        // The card was inflated with attachToRoot false, so it is returned unattached with the
        // parent's layout params, and addPackageViews adds it. A package in suite state 2 gets no
        // expiry line and shows its state in place of the purchase date.
        return itemLayout;
    }
}
