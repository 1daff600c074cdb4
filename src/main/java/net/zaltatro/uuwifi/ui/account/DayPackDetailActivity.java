/*
 * Shows one day-rent package and lets the user pick a start and end date, then hands the order to
 * PayActivity. initData reads the package from the intent extra and calls showRentInfo, which
 * fills the labels and sets both dates to today. Only then does it build the shared date dialog,
 * which needs the calendar that showRentInfo sets. Each picked date goes through
 * DayPackDateListener, which rewrites startDate or endDate, recounts day and sets dateValid.
 * buyPack reads price, day, both dates and dateValid to build the payment parameters.
 */
package net.zaltatro.uuwifi.ui.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.lookup.CountryManager;
import net.zaltatro.app.util.DateUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.StringUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.EnumTypes;
import net.zaltatro.uuwifi.bean.DayPackageBean;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.ui.activity.PayActivity;

import org.xutils.x;
import org.xutils.view.annotation.ViewInject;

/**
 * 按日套餐详情，本页面使用的对象，必须是{@Link DayPackageBean}里的{@Link RentInfosBean}，
 * 而不是{@Link DataPackageBean}里的{@Link DpBean}
 */

public class DayPackDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_left)
    private ImageView ivLeft;
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_location)
    private TextView tvLocation;
    @ViewInject(R.id.tv_price)
    private TextView tvPrice;
    @ViewInject(R.id.tv_time_start)
    private TextView tvTimeStart;
    @ViewInject(R.id.ll_time_start)
    private LinearLayout llTimeStart;
    @ViewInject(R.id.tv_time_end)
    private TextView tvTimeEnd;
    @ViewInject(R.id.ll_time_end)
    private LinearLayout llTimeEnd;
    @ViewInject(R.id.tv_time)
    private TextView tvTime;
    @ViewInject(R.id.tv_totle_price)
    private TextView tvTotalPrice;
    @ViewInject(R.id.tv_buy_pack)
    private TextView tvBuyPack;

    private DatePickerDialog datePickerDialog;
    /**
     * One listener serves both date rows. Its type, set in onClick before the dialog is shown,
     * decides which date a pick updates.
     */
    private DayPackDateListener dateListener = new DayPackDateListener();
    /**
     * Holds today's date from showRentInfo and seeds the dialog's initial year, month and day, so
     * it must be set before initDatePicker runs.
     */
    private Calendar calendar;
    /**
     * 套餐信息对象
     */
    private DayPackageBean.RentInfosBean rentInfo;
    /**
     * 套餐单位价格
     */
    private int price = -1;
    /**
     * 总价格
     */
    private int totalAmount = -1;
    /**
     * 开始日期
     */
    private String startDate = null;
    /**
     * 结束日期
     */
    private String endDate = null;

    /**
     * Days from start to end counting both ends, so the default of one matches start and end both
     * being today. It is recomputed on every pick and multiplied by price in buyPack.
     */
    private int day = 1;
    /**
     * 开始日期是否不晚于结束日期
     */
    private boolean dateValid = false;
    private FragmentManager presenter;


    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
        }
        setContentView(R.layout.activity_day_pack_detail);
        // Field injection runs after setContentView so the ViewInject ids resolve against this
        // layout.
        x.view().inject(this);
    }

    @Override
    protected void initView() {
        ivLeft.setImageResource(R.drawable.icon_common_back);
        tvTitle.setText(R.string.activity_day_pack_title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (IntentUtils.hasExtra(intent, "extra_day_pack_info")) {
            // Without the extra, rentInfo stays null, which leaves price at -1, shows dashes in
            // the labels and makes buyPack refuse the order.
            rentInfo = (DayPackageBean.RentInfosBean) intent.getExtras().getSerializable("extra_day_pack_info");
        }
        /** 显示对象 */
        presenter = getSupportFragmentManager();
        showRentInfo(rentInfo);
        /** 时间选择器 */
        initDatePicker();
    }

    private void showRentInfo(DayPackageBean.RentInfosBean rentInfo) {
        /** 设定静态内容 */
        tvLocation.setText(R.string.activity_day_pack_detail_area);
        tvPrice.setText(R.string.activity_day_pack_detail_price);
        if (this.rentInfo != null) {
            // The last dot-separated segment of the lowercased area id is used as the country
            // abbreviation, so an id like a.b.xx looks up xx.
            String areaId = this.rentInfo.getAreaid().toLowerCase();
            String[] areaArray = areaId.split("\\.");
            String area = areaArray[areaArray.length - 1];
            tvLocation.append(CountryManager.getInstance().getCountryNameByAbbreviation(area));
            /** 值得注意的是，这里获取到的单位价格是没有除过1000的，所以在展示的时候需要先处理一下 */
            /** 初始化单位价格 */
            this.price = this.rentInfo.getPrice() / 1000;
            tvPrice.append(this.rentInfo.getShowPrice());
        } else {
            tvLocation.append("--");
            tvPrice.append("--");
        }

        /** 设定默认时间 */
        calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, hence the +1; month and day are zero-padded to two
        // digits, so month index 2 and day 7 give -03-07.
        String currentTime = currentYear + "-" +
                StringUtil.formatNumber("00", (currentMonth + 1)) + "-" +
                StringUtil.formatNumber("00", currentDay);
        tvTimeStart.setText(currentTime);
        tvTimeEnd.setText(currentTime);
        // The server form has no dashes (yyyyMMdd) while the labels keep yyyy-MM-dd; the day count
        // is later parsed from the labels, not from these strings.
        String currentTimeForServer = currentYear +
                StringUtil.formatNumber("00", (currentMonth + 1)) +
                StringUtil.formatNumber("00", currentDay);
        // Today to today is a valid one-day range, so buying is allowed before any date is picked.
        this.dateValid = true;
        this.startDate = currentTimeForServer;
        this.endDate = currentTimeForServer;

        /** 设定默认值 */
        tvTime.setText(R.string.activity_day_pack_detail_days);
        tvTime.append("1");
        tvTotalPrice.setText(R.string.activity_day_pack_detail_totle_price);
        // With no package, price stays -1 and the total shows dashes instead of a number.
        tvTotalPrice.append(price != -1 ? String.valueOf(price) : "--");
    }

    private void initDatePicker() {
        datePickerDialog = new DatePickerDialog(this,
                dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Subtracting one second keeps today itself selectable while blocking earlier days; the
        // same dialog, and so the same minimum, is reused for both start and end.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    @Override
    protected void initListener() {
        ivLeft.setOnClickListener(this);
        tvBuyPack.setOnClickListener(this);
        llTimeStart.setOnClickListener(this);
        llTimeEnd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time_start:
                // Type 0 marks the start date and 1 the end date for the next onDateSet call.
                dateListener.setType(0);
                datePickerDialog.show();
                break;
            case R.id.ll_time_end:
                dateListener.setType(1);
                datePickerDialog.show();
                break;
            case R.id.tv_buy_pack:
                buyPack();
                break;
            case R.id.iv_left:
                finish();
                break;
        }

    }

    /**
     * 购买套餐
     */
    private void buyPack() {
        // Checks run in order: a missing package first, then an invalid date range; only when both
        // pass is the order built.
        if (rentInfo == null) {
            ToastUtil.showShortText(getString(R.string.activity_day_pack_detail_error_pack));
        } else if (!dateValid) {
            ToastUtil.showShortText(getString(R.string.activity_day_pack_detail_error_day));
        } else {
            Intent intent = new Intent(this, PayActivity.class);
            PayParameterBean paramBean = new PayParameterBean();
            paramBean.setOrdertype(EnumTypes.OrderType.ORDER_RENT.toString());
            paramBean.setDataDay(String.valueOf(day));
            paramBean.setDsDate(this.startDate);
            paramBean.setDeDate(this.endDate);
            // The amount is in whole units from the truncated unit price, e.g. a price of 12 for 3
            // days gives 36.
            paramBean.setAmount(this.price * day);
            paramBean.setPkgId(String.valueOf(rentInfo.getRentid()));
            paramBean.setBlSupportAct(true);
            paramBean.setBlSupportAl(true);
            paramBean.setBlSupportWx(false);
            intent.putExtra("PayParameterBean", paramBean);
            startActivity(intent);
        }
    }

    /**
     * Applies a picked date to the side chosen by type and mirrors it in that label. It then
     * recounts the days and the total from both labels.
     */
    private class DayPackDateListener implements DatePickerDialog.OnDateSetListener {

        /**
         * 0：开始日期，1：结束日期
         */
        private int type = -1;

        /**
         * Must be called before the dialog is shown; type starts at -1, and any value other than 0
         * or 1 makes onDateSet throw IllegalArgumentException.
         */
        private void setType(int type) {
            this.type = type;
        }

        /**
         * DatePicker控件的月份从0开始，与Calendar一致，显示和提交时需加1。
         *
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *                    with {@link java.util.Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            datePickerDialog.dismiss();

            if (type == 0) {
                LogWriter.getInstance().debug("start time -> year:" + year + ", month:" + monthOfYear + ", dayOfMonth:" + dayOfMonth);
                // The server string is yyyyMMdd and the label yyyy-MM-dd, both built from the same
                // zero-based month plus one.
                startDate = year +
                        StringUtil.formatNumber("00", (monthOfYear + 1)) +
                        StringUtil.formatNumber("00", dayOfMonth);
                String time = year + "-" +
                        StringUtil.formatNumber("00", (monthOfYear + 1)) + "-" +
                        StringUtil.formatNumber("00", dayOfMonth);
                tvTimeStart.setText(time);
            } else if (type == 1) {
                LogWriter.getInstance().debug("end time -> year:" + year + ", month:" + monthOfYear + ", dayOfMonth:" + dayOfMonth);
                endDate = year +
                        StringUtil.formatNumber("00", (monthOfYear + 1)) +
                        StringUtil.formatNumber("00", dayOfMonth);
                String time = year + "-" +
                        StringUtil.formatNumber("00", (monthOfYear + 1)) + "-" +
                        StringUtil.formatNumber("00", dayOfMonth);
                tvTimeEnd.setText(time);
            } else {
                throw new IllegalArgumentException("DayPackPickerListener error type");
            }
            String time = tvTimeStart.getText().toString().trim();
            String timeEnd = tvTimeEnd.getText().toString().trim();
            // Takes the difference between the two label dates, with 86400000 ms as the unit, and
            // adds one to count both ends: an end two days after the start gives 2 + 1 = 3 days.
            day = DateUtil.getTimeDiff(time, timeEnd, "yyyy-MM-dd", 86400000L) + 1;

            // setText resets each label to its prefix before the new value is appended, so
            // repeated picks do not pile up text.
            tvTime.setText(R.string.activity_day_pack_detail_days);
            tvTotalPrice.setText(R.string.activity_day_pack_detail_totle_price);
            // When day is -1, neither label gets a value appended and dateValid turns false.
            dateValid = false;
            if (day != -1) {
                // A count of zero or less is still shown with its total, but it leaves dateValid
                // false, so buyPack shows the date error.
                if (day > 0) {
                    dateValid = true;
                } else {
                    dateValid = false;
                }
                tvTime.append(day + getString(R.string.unit_day));
                if (price != -1) {
                    // For example, 3 days at a unit price of 12 gives 36.
                    totalAmount = day * price;
                    tvTotalPrice.append(totalAmount + getString(R.string.unit_yuan));
                } else {
                    tvTotalPrice.append("--");
                }
            }
        }
    }
}
