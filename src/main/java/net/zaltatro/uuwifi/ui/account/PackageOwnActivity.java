/*
 * Shows the data packages the user already owns as a list of cards. initData reads up to three
 * package lists, a pack type and a device-or-account string from the launching Intent. It sorts
 * each list newest first with its own comparator, then appends one inflated card per entry to
 * packsLayout: monthly device packs first, then daily device packs, then account-bound packs. The
 * tip line above the list depends on packType and deviceOrAccount, and the same two values are
 * passed on to PackageListActivity when the buy button is tapped. Each list field starts empty, so
 * an absent extra produces no cards for that group.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.MyDataPackageBean;
import net.zaltatro.uuwifi.util.FormatUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**<p>已购套餐列表页。
 * 
 * <p>设备包月套餐，设备包天套餐，账号绑定套餐都会显示在这个页面。
 */

public class PackageOwnActivity extends BaseActivity implements View.OnClickListener{

    
    /**
     * These views are bound by x.view().inject in initParams and stay null until that call has
     * run.
     */
    @ViewInject(R.id.iv_left)
    private ImageButton backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.tv_buy_package)
    private TextView buyPackageButton;
    
    @ViewInject(R.id.tv_pack_tip)
    private TextView packTipView;
    @ViewInject(R.id.ll_packs)
    private LinearLayout packsLayout;
    
    /**
     * Each list is replaced only when the matching Intent extra is present; otherwise it stays
     * empty, and that group renders no cards.
     */
    private List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPacks = new ArrayList<>();
    private List<DeviceFlowInfoBean.RentListBean> rentPacks = new ArrayList<>();
    private List<MyDataPackageBean.PkgInfoListBean> pkgInfoList = new ArrayList<>();
    /**
     * Device or account string from the caller, used for the tip text and forwarded unchanged to
     * the purchase page.
     */
    private String deviceOrAccount;
    /**
     * Chooses the tip that updatePackTip shows; it stays null when the caller sends no
     * EXTRA_PACK_TYPE.
     */
    private EnumTypes.PackType packType;
    
    @Override
    protected void initParams(Bundle savedInstanceState) {
        // The status bar colour is only set on Lollipop or later; older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }


        // The layout must be set before injection, because the injected fields are looked up by id
        // in this content view.
        setContentView(R.layout.activity_device_pack);
        //使用xUtils注解注入视图及执行声明的对象
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        
        backButton.setImageResource(R.drawable.icon_common_back);
        titleView.setText(getString(R.string.package_list));
        //根据配置决定是否显示购买流量按钮。
        if (getResources().getBoolean(R.bool.showGreenBuyButton)) {
            buyPackageButton.setVisibility(View.VISIBLE);
        } else {
            buyPackageButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //读取套餐列表数据。
        Intent intent = getIntent();
        // The extras are read by these literal keys, so the launching screen must use exactly the
        // same strings.
        if (IntentUtils.hasExtra(intent, "EXTRA_PACK_DEVICE_OR_ACCOUNT")) {
            deviceOrAccount = intent.getStringExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT");
        }
        if (IntentUtils.hasExtra(intent, "extra_device_month_pack_lst")) {
            monthPacks = intent.getParcelableArrayListExtra("extra_device_month_pack_lst");
        }
        
        if (IntentUtils.hasExtra(intent, "extra_device_day_pack_lst")) {
            rentPacks = intent.getParcelableArrayListExtra("extra_device_day_pack_lst");
        }
        
        if (IntentUtils.hasExtra(intent, "extra_device_bind_account_pack_lst")) {
            pkgInfoList = intent.getParcelableArrayListExtra("extra_device_bind_account_pack_lst");
        }
        
        if (IntentUtils.hasExtra(intent, "EXTRA_PACK_TYPE")) {
            // The cast requires the extra to be a PackType; the value is kept only for the tip and
            // for the buy button's Intent.
            packType = (EnumTypes.PackType) intent.getSerializableExtra("EXTRA_PACK_TYPE");
        }
        
        //根据设备或者账号，设置套餐适用范围提示。
        updatePackTip();
        
        //排序
        Collections.sort(monthPacks, new MonthPackComparator());
        // Each list is sorted in place before any view is added, so cards are newest first within
        // their own group.
        Collections.sort(rentPacks, new RentPackComparator());
        Collections.sort(pkgInfoList, new PkgInfoComparator());
        //分别获取到各种流量包列表之后，去插入到View下面。
        addMonthPackViews(monthPacks);
        // All three calls append to the same packsLayout, so the order of these calls is the
        // on-screen order of the groups.
        addRentPackViews(rentPacks);
        addPkgInfoViews(pkgInfoList);
        
        
    }

    @Override
    protected void initListener() {
        // Both buttons share this activity's onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        buyPackageButton.setOnClickListener(this);
        
    }

    @Override
    protected void onLeftFling() {
        super.onLeftFling();
        // A left fling closes the page, the same as the back button.
        finish();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two handled below is ignored.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_buy_package:
                //把套餐类型和设备或账号传给套餐购买页。
                Intent intent = new Intent(this, PackageListActivity.class);
                // packType and deviceOrAccount are forwarded as they are and may be null when the
                // caller left those extras out.
                intent.putExtra("EXTRA_PACK_TYPE", packType);
                intent.putExtra("EXTRA_PACK_DEVICE_OR_ACCOUNT", deviceOrAccount);
                startActivity(intent);
                break;
        }
    }

    /**
     * 根据设备或者账号，设置套餐适用范围提示。
     */
    private void updatePackTip() {
        // Only PACK_DEVICE gets a device-specific tip; any other value, including null, falls
        // through to the account tip.
        if (packType == EnumTypes.PackType.PACK_DEVICE) {
            //按设备模式去显示，没有传设备号时显示通用的设备套餐提示。
            if(!TextUtils.isEmpty(deviceOrAccount)){
                // The tip joins the match-device text, the oemname string and the result of
                // StringUtil.getLastChars for deviceOrAccount with 8.
                packTipView.setText(getString(R.string.item_package_match_device) + getString(R.string.oemname) + StringUtil.getLastChars(deviceOrAccount,8));
            }else{
                packTipView.setText(getString(R.string.pkg_device));
            }

        } else {
            //显示“此账号绑定的设备通用”。
            packTipView.setText(getString(R.string.match_all_device));
        }
    }
    
    /**
     * 动态在ll_packs中插入账号绑定套餐。
     */
    private void addPkgInfoViews(List<MyDataPackageBean.PkgInfoListBean> rentPacks) {
        // A null list adds nothing. Account cards are added with no dividers, unlike the two
        // device groups.
        if (rentPacks != null) {
            for (MyDataPackageBean.PkgInfoListBean rentPacksBean : rentPacks) {
                LinearLayout inflate = createPkgInfoView(this, rentPacksBean);
                packsLayout.addView(inflate);
            }
        }

    }

   


    /**
     * 动态在ll_packs中插入普通的设备包月套餐。
     */
    private void addMonthPackViews(List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPacks) {

        // One divider goes before each card and one closing divider after the loop. For example,
        // two cards give divider, card, divider, card, divider, while an empty non-null list still
        // adds a single divider.
        if (monthPacks != null) {
            for (DeviceFlowInfoBean.PkgInfosBean.DBean monthPacksBean : monthPacks) {
                packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
                LinearLayout inflate = createMonthPackView(this, monthPacksBean);
                packsLayout.addView(inflate);
            }
            packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
        }

    }

    /**
     * 动态在ll_packs中插入普通的设备日返包。
     */
    private void addRentPackViews(List<DeviceFlowInfoBean.RentListBean> rentPacks) {
        // Uses the same divider pattern as the monthly packs: one divider before every card plus
        // one at the end.
        if (rentPacks != null) {
            for (DeviceFlowInfoBean.RentListBean rentPacksBean : rentPacks) {
                packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
                LinearLayout inflate = createRentPackView(this, rentPacksBean);
                packsLayout.addView(inflate);
            }
            packsLayout.addView(AppUtils.createDividerView(this, 0.5f));
        }

    }

    
    

    
    /**
     * 根据设备流量包月数据列表来动态创建包月套餐个数的View
     */
    private LinearLayout createMonthPackView(Context context, DeviceFlowInfoBean.PkgInfosBean.DBean bean) {
        // The item is inflated with packsLayout as its parent but not attached, so it gets the
        // parent's layout params while the caller adds it with addView.
        final LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_account_package, packsLayout, false);
        ImageView packIcon = (ImageView) inflate.findViewById(R.id.iv_package_icon);
        packIcon.setImageResource(R.drawable.account_month_package_valid);
        
        //包名
        TextView product_desc = (TextView) inflate.findViewById(R.id.tv_package_desc);
        String packName = bean.getTitle();
        //如果接口当前还没有返回包名，显示成“数据套餐”。
        if (TextUtils.isEmpty(packName)) {
            packName = getString(R.string.data_package);
        }
        product_desc.setText(packName);

        //解析属性，数值显示
        TextView package_rest = (TextView) inflate.findViewById(R.id.tv_package_rest);
        // The package_no_limit resource flag replaces the remaining amount with the unlimited
        // label; otherwise rest is divided by 1000 and shown with an M suffix.
        if (getResources().getBoolean(R.bool.package_no_limit)) {
            package_rest.setText(getString(R.string.item_package_rest) + getString(R.string.unlimit_package));

        } else {
            package_rest.setText(getString(R.string.item_package_rest) +  bean.getRest() / 1000 + "M");
        }
        
        //套餐类型
        TextView package_type = (TextView) inflate.findViewById(R.id.tv_package_type);
        package_type.setText(R.string.item_package_package_buy_data);
        

        //套餐金额
        TextView package_price = (TextView) inflate.findViewById(R.id.tv_package_price);
        // The price is cast to float before dividing by 1000 so the fraction survives. For
        // example, 12500 becomes "12.5", followed by the yuan string.
        String priceContent = String.format("%s%s",  (float) bean.getPrice() / 1000, context.getString(R.string.yuan));
        package_price.setText(priceContent);

        //过期
        TextView package_inavlid_date = (TextView) inflate.findViewById(R.id.tv_package_inavlid_date);
        // The invalid date is formatted by DateUtil.formatMillis with pattern yyyy-MM-dd HH:mm and
        // shown after the expire-day label.
        String expireContent = String.format("%s%s", getString(R.string.expire_day), DateUtil.formatMillis(bean.getInvalidDate(), "yyyy-MM-dd HH:mm"));
        package_inavlid_date.setText(expireContent);
        
        //有效期
        TextView package_valid_period = (TextView) inflate.findViewById(R.id.tv_package_avlid_period);
        // The validity period is the expireDays count followed by the day string.
        String validContent = String.format("%s%s", getString(R.string.valid_period),bean.getExpireDays() + getString(R.string.day));
        package_valid_period.setText(validContent);

        //套餐售卖地区
        TextView package_area = (TextView) inflate.findViewById(R.id.tv_package_area);
        // The pack's area code is turned into display text by AppUtils.getAreaName.
        String areaName = AppUtils.getAreaName(bean.getArea());
        String areaContent = String.format("%s%s", getString(R.string.package_area), areaName);
        package_area.setText(areaContent);
        
        //使用条件
        //VID为*或null时，表示所有设备通用。
        String vid = bean.getVid();
        TextView package_tip = (TextView) inflate.findViewById(R.id.tv_package_tip);
        // The literals are on the left, so a null vid fails both tests without throwing. "*" or
        // the text "null" in any case means all devices. A real null or empty vid skips both
        // branches and leaves the tip view with its layout text.
        if ("*".equals(vid) || "null".equalsIgnoreCase(vid)) {
            package_tip.setText(R.string.match_all_device);
        } else {
            if (!TextUtils.isEmpty(vid)) {
                // Any other vid is shown as the match-device prefix followed by
                // FormatUtils.buildOemName of the vid.
                String packTip = String.format("%s%s", getString(R.string.item_package_match_device), FormatUtils.buildOemName(vid));
                package_tip.setText(packTip);
            }
        }

        
        //套餐生效
        TextView package_buy_date = (TextView) inflate.findViewById(R.id.tv_package_buy_date);
        // The effect date shows both date and time on this card.
        String effectDate = DateUtil.formatMillis(bean.getEffectDate(), "yyyy-MM-dd HH:mm");
        package_buy_date.setText(String.format("%s%s", getResources().getString(R.string.item_effect_date), effectDate));
        return inflate;
    }

    /**
     * 根据设备流量包天数据列表来动态创建包天套餐个数的View
     */
    private LinearLayout  createRentPackView(Context context, DeviceFlowInfoBean.RentListBean bean) {
        // The daily card reuses the same item layout but never fills the validity-period or
        // usage-condition rows, so those keep their layout text.
        final LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_account_package, packsLayout, false);
        //包名
        TextView product_desc = (TextView) inflate.findViewById(R.id.tv_package_desc);
        // The remarks serve as the card name; an empty value falls back to the rent_package
        // string.
        String packName = bean.getRemarks();
        
        if (TextUtils.isEmpty(packName)) {
            packName = getString(R.string.rent_package);
        }
        product_desc.setText(packName);

        //套餐类型
        TextView package_type = (TextView) inflate.findViewById(R.id.tv_package_type);
        package_type.setText(R.string.item_package_packages_rent);
        
        //图标，包日套餐图标。
        ImageView packIcon = (ImageView) inflate.findViewById(R.id.iv_package_icon);
        packIcon.setImageResource(R.drawable.account_day_package_valid);
        
        //价格。
        TextView package_price = (TextView) inflate.findViewById(R.id.tv_package_price);
        String priceContent = String.format("%s%s",  (float) bean.getPrice() / 1000, context.getString(R.string.yuan));
        package_price.setText(priceContent);

        //过期
        TextView package_inavlid_date = (TextView) inflate.findViewById(R.id.tv_package_inavlid_date);
        // The rent's end date is shown as the expiry.
        long endDate = bean.getEndDate();
        String expireContent = String.format("%s%s", getString(R.string.expire_day), DateUtil.formatMillis(endDate, "yyyy-MM-dd HH:mm"));
        package_inavlid_date.setText(expireContent);

        //今日用量
        TextView package_rest = (TextView) inflate.findViewById(R.id.tv_package_rest);
        // Today's usage is divided by 1000 and shown with an M suffix, the same scaling as the
        // monthly card's rest.
        String restContent = String.format("%s%s", getString(R.string.item_package_today_usage), bean.getTodayUsage() / 1000 + "M");
        package_rest.setText(restContent);

        //套餐售卖地区
        TextView package_area = (TextView) inflate.findViewById(R.id.tv_package_area);
        // Rent beans supply area codes through getAreaCodes, which go through the same getAreaName
        // lookup.
        String areaName = AppUtils.getAreaName(bean.getAreaCodes());
        String areaContent = String.format("%s%s", getString(R.string.package_area), areaName);
        package_area.setText(areaContent);

        //套餐生效
        TextView package_buy_date = (TextView) inflate.findViewById(R.id.tv_package_buy_date);
        // The start date fills the effect-date row.
        String starDate = DateUtil.formatMillis(bean.getStartDate(), "yyyy-MM-dd HH:mm");
        package_buy_date.setText(String.format("%s%s", getResources().getString(R.string.item_effect_date), starDate));

        return inflate;
    }

    /**
     * 根据账号流量包数据列表来动态创建账号套餐个数的View
     */
    private LinearLayout createPkgInfoView(Context context, MyDataPackageBean.PkgInfoListBean bean) {
        // Which name, rest, type and icon rows get filled depends on the bean's type; the price,
        // period, area, tip and date rows below are filled for every type.
        final LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_account_package, packsLayout, false);
        //包名
        switch (bean.getType()) {
            case 1:
                TextView product_desc = (TextView) inflate.findViewById(R.id.tv_package_desc);
                String packName = bean.getTitle();
               
                if (TextUtils.isEmpty(packName)) {
                    packName = getString(R.string.rent_package);
                }
                product_desc.setText(packName);

                //显示剩余天数。
                TextView package_rest = (TextView) inflate.findViewById(R.id.tv_package_rest);
                // Here rest is a count of days; for example, 5 shows as the rest label, then 5,
                // then the day string.
                package_rest.setText(getString(R.string.item_package_rest) + bean.getRest() + context.getString(R.string.day));
                
                //套餐类型
                TextView package_type = (TextView) inflate.findViewById(R.id.tv_package_type);
                package_type.setText(R.string.item_package_packages_rent);
                
                //图标，包日套餐图标。
                ImageView packIcon = (ImageView) inflate.findViewById(R.id.iv_package_icon);
                packIcon.setImageResource(R.drawable.account_day_package_valid);
                break;
            case 2:

                TextView product_desc2 = (TextView) inflate.findViewById(R.id.tv_package_desc);
                String packName2 = bean.getTitle();
                //如果接口当前还没有返回包名，显示成“数据套餐”。
                if (TextUtils.isEmpty(packName2)) {
                    packName2 = getString(R.string.data_package);
                }
                product_desc2.setText(packName2);

                //解析属性，数值显示
                TextView package_rest2 = (TextView) inflate.findViewById(R.id.tv_package_rest);
                if (getResources().getBoolean(R.bool.package_no_limit)) {
                    package_rest2.setText(getString(R.string.item_package_rest) + getString(R.string.unlimit_package));
                } else {
                    // The rest is used as it is, with no division by 1000, unlike the device
                    // monthly card.
                    package_rest2.setText(getString(R.string.item_package_rest) + bean.getRest() + "M");
                }

                //解析属性，套餐类型
                TextView package_type2 = (TextView) inflate.findViewById(R.id.tv_package_type);
                package_type2.setText(R.string.item_package_package_buy_data);
                ImageView packIcon2 = (ImageView) inflate.findViewById(R.id.iv_package_icon);
                //图标，包月套餐图标。
                packIcon2.setImageResource(R.drawable.account_month_package_valid);
                break;
        }

        
        //价格。
        TextView package_price = (TextView) inflate.findViewById(R.id.tv_package_price);
        // The price uses the same float division by 1000 as the device cards.
        String priceContent = String.format("%s%s",  (float) bean.getPrice() / 1000, context.getString(R.string.yuan));
        package_price.setText(priceContent);


        //有效期
        TextView package_valid_period = (TextView) inflate.findViewById(R.id.tv_package_avlid_period);
        // The validity period is built by concatenation: label, expireDays, then the day string.
        String validContent = getString(R.string.valid_period) + bean.getExpireDays() + getString(R.string.day);
        package_valid_period.setText(validContent);

        //套餐售卖地区
        TextView package_area = (TextView) inflate.findViewById(R.id.tv_package_area);
        String areaName = AppUtils.getAreaName(bean.getArea());
        String areaContent = String.format("%s%s", getString(R.string.package_area), areaName);
        package_area.setText(areaContent);
        
        //使用条件
        //VID为空或*时，表示所有设备通用。
        String vid = bean.getVid();
        TextView package_tip = (TextView) inflate.findViewById(R.id.tv_package_tip);
        // Unlike monthly device cards, a null or empty vid counts as all devices here, and the
        // text "null" gets no special handling. isEmpty is tested first, so vid.equals is never
        // reached with a null vid.
        if (TextUtils.isEmpty(vid) || vid.equals("*")) {
            package_tip.setText(R.string.match_all_device);
        } else {
            if (!TextUtils.isEmpty(vid)) {
                String packTip = String.format("%s%s", getString(R.string.item_package_match_device), FormatUtils.buildOemName(vid));
                package_tip.setText(packTip);
            }
        }
        //套餐状态为2（待激活）时，不显示过期日期，只显示待激活状态。
        int suiteState = bean.getSuiteState();
        // The buy-date view is reused for the state text, so a pending card shows neither an
        // effect date nor an expiry.
        if (suiteState == 2) {
            TextView package_inavlid_date = (TextView) inflate.findViewById(R.id.tv_package_inavlid_date);
            package_inavlid_date.setVisibility(View.GONE);
            
            TextView package_buy_date = (TextView) inflate.findViewById(R.id.tv_package_buy_date);
            String state = String.format("%s%s", getString(R.string.package_state), getString(R.string.wait_avtive));
            package_buy_date.setText(state);
        } else {
            //过期
            TextView package_inavlid_date = (TextView) inflate.findViewById(R.id.tv_package_inavlid_date);
            String expireContent = String.format("%s%s", getString(R.string.expire_day), DateUtil.formatMillis(bean.getInvalidDate(), "yyyy-MM-dd HH:mm"));
            package_inavlid_date.setText(expireContent);
            
            TextView package_buy_date = (TextView) inflate.findViewById(R.id.tv_package_buy_date);
            // Account cards show only the date part of the effect date, not the time.
            String effectDate = DateUtil.formatMillis(bean.getEffectDate(), "yyyy-MM-dd");
            package_buy_date.setText(String.format("%s%s", getResources().getString(R.string.item_effect_date), effectDate));
        }
        
        return inflate;
    }

    /**
     * This is a raw Comparator that casts to DBean, so it can only sort the monthly pack list.
     */
    private class MonthPackComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // 按生效日期倒序排序
            int result = compareByEffectDate((DeviceFlowInfoBean.PkgInfosBean.DBean) o1, (DeviceFlowInfoBean.PkgInfosBean.DBean) o2);
            return result;
        }

        //逆序
        public int compareByEffectDate(DeviceFlowInfoBean.PkgInfosBean.DBean o1, DeviceFlowInfoBean.PkgInfosBean.DBean o2) {
            // Example: o1 effective at 100 and o2 at 200 gives value 100, which returns 1, so o1
            // sorts after o2 and later dates come first. The long difference is reduced to -1, 0
            // or 1 rather than cast to int.
            long value = o2.getEffectDate() - o1.getEffectDate();
            if (value > 0) {
                return 1;
            } else if (value < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    
    /**
     * Sorts daily rent packs by start date with the same descending rule.
     */
    private class RentPackComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // 按开始日期倒序排序
            int result = compareByStartDate((DeviceFlowInfoBean.RentListBean) o1, (DeviceFlowInfoBean.RentListBean) o2);
            return result;
        }

        //逆序
        public int compareByStartDate(DeviceFlowInfoBean.RentListBean o1, DeviceFlowInfoBean.RentListBean o2) {
            // Equal start dates return 0, and Collections.sort is stable, so those packs keep
            // their Intent order.
            long value = o2.getStartDate() - o1.getStartDate();
            if (value > 0) {
                return 1;
            } else if (value < 0) {
                return -1;
            } else {
                return 0;
            }
        }

    }
    
    /**
     * Sorts account-bound packs by effect date, latest first.
     */
    private class PkgInfoComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // 按生效日期倒序排序
            int result = compareByEffectDate((MyDataPackageBean.PkgInfoListBean) o1, (MyDataPackageBean.PkgInfoListBean) o2);
            return result;
        }

        //逆序
        public int compareByEffectDate(MyDataPackageBean.PkgInfoListBean o1, MyDataPackageBean.PkgInfoListBean o2) {
            // The same sign mapping applies: a positive difference means o2 is later, so o1 is
            // placed after it.
            long value = o2.getEffectDate() - o1.getEffectDate();
            if (value > 0) {
                return 1;
            } else if (value < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    
}
