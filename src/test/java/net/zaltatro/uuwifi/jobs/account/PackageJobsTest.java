/*
 * Covers packages and payment on the "Me" and home tabs: recharging, buying from the catalogue,
 * owned packages, flow history, announcements and the home card. Tests set up their preconditions
 * through the app's own ServerApiTasks client (boundDevice, recharged) and seed Backend with usage
 * and announcements. They then drive the screens and wait for the balances, lists and tips they
 * expect. Alipay orders are confirmed by passing the order's out_trade_no to Backend.notifyPaid.
 * WeChat answers are sent to the app the way WeChat sends them, after its package is installed.
 */
package net.zaltatro.uuwifi.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusMessageUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.Host;
import net.zaltatro.uuwifi.account.ServerApiTasks;
import net.zaltatro.uuwifi.jobs.setup.JobsBase;
import net.zaltatro.uuwifi.ui.MainActivity;
import net.zaltatro.uuwifi.ui.account.AnnouncementActivity;
import net.zaltatro.uuwifi.ui.account.FlowHistoryActivity;
import net.zaltatro.uuwifi.ui.account.PackageListActivity;
import net.zaltatro.uuwifi.ui.account.PackageOwnActivity;
import net.zaltatro.uuwifi.ui.account.RechargeActivity;
import net.zaltatro.uuwifi.ui.activity.PayActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.fragment.HomePackageFragment;
import net.zaltatro.uuwifi.view.ChartView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.net.URLDecoder;

/** Packages and payment: recharge, catalogue and buying, owned packages, flow history, announcements, home card. */
public class PackageJobsTest extends JobsBase {

    /** Binds a device of this account through the app's client; returns its id. */
    private String boundDevice() {
        // Same id rule as the device tests: the phone number without its first three characters.
        String vid = phone.substring(3);
        call(() -> new ServerApiTasks().bindDevice(vid, "123456"), "ACTION_BIND_DEVICE_SUCCESS");
        return vid;
    }

    /** An Alipay balance order through the app's client, confirmed by the provider. */
    private void recharged(String yuan) throws Exception {
        // A BAL order paid by ALIPAY for the given amount; its reply broadcast carries the
        // URL-encoded order string.
        Intent ali = call(() -> new ServerApiTasks().createOrder("", "ALIPAY", "0", yuan, "BAL", "", "", ""), "ACTION_PACK_ORDER_ALI");
        // The regex keeps only the out_trade_no value, so a decoded "a=1&out_trade_no=T7&b=2"
        // gives "T7". That id is what Backend marks as paid.
        Backend.notifyPaid(URLDecoder.decode(ali.getStringExtra("ACTION_PACK_ORDER_KEY"), "UTF-8").replaceAll(".*out_trade_no=([^&]*).*", "$1"));
    }

    @Test
    public void rechargeThroughAlipayAndWeChatEndsAsEachAnswers() throws Exception {
        signedUp("abc123");
        MainActivity main = meTab();
        tap(main, R.id.tv_charge);
        RechargeActivity recharge = next(RechargeActivity.class);
        tap(recharge, R.id.tv_activity_recharge_money_50);
        tap(recharge, R.id.tv_recharge_confirm);
        PayActivity pay = next(PayActivity.class);
        // On a recharge, the pay screen hides the pay-from-balance option.
        assertEquals(View.GONE, pay.findViewById(R.id.ll_activity_recharge_account).getVisibility());
        String[] order = new String[1];
        Intent ali = call(() -> tap(pay, R.id.btn_pay), "ACTION_PACK_ORDER_ALI");
        order[0] = URLDecoder.decode(ali.getStringExtra("ACTION_PACK_ORDER_KEY"), "UTF-8");
        // The 50 button sets the order amount, written with one decimal in the order string.
        assertTrue(order[0], order[0].contains("total_amount=50.0"));
        // The tip expected next is the message for Alipay result 6001; it is closed before the
        // next try.
        assertEquals(StatusMessageUtil.getAlipayResultMessage("6001"), awaitTip());
        tapTip(R.id.btn_positive);
        tap(pay, R.id.ll_activity_recharge_wx);
        tap(pay, R.id.btn_pay);
        // With WeChat not installed, paying by WeChat stops at this toast.
        awaitToast(str(R.string.uninstall_wx));
        // With WeChat on the phone, its answer (user cancel, then success) comes back, as WeChat sends it, to the pay screen.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(pay.getPackageManager()).installPackage(wechat);
        // Two rounds, user cancel then success; each round taps pay again and expects the WeChat
        // request toast.
        for (int code : new int[] {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK}) {
            tap(pay, R.id.btn_pay);
            awaitToast(str(R.string.activity_recharge_tip8));
            PayResp answer = new PayResp();
            answer.errCode = code;
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = pay.getPackageName();
            args.targetClassName = pay.getPackageName() + ".wxapi.WXPayEntryActivity";
            args.bundle = new Bundle();
            // The response and WeChat's message token go into the bundle, the form the app's entry
            // activity reads.
            answer.toBundle(args.bundle);
            args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
            // Makes Robolectric reject starts of activities not declared in the manifest, so the
            // entry activity must be declared.
            shadowOf(pay.getApplication()).checkActivities(true);
            // Sending from WeChat's package context addresses the app's wxapi.WXPayEntryActivity,
            // which the next line builds and shows.
            MMessageActV2.send(pay.createPackageContext(wechat.packageName, 0), args);
            next(Class.forName(args.targetClassName).asSubclass(Activity.class));
            // Code 0 is ERR_OK and gives the success tip; any other code gives StatusMessageUtil's
            // WeChat message.
            assertEquals(code == 0 ? str(R.string.activity_recharge_tip1) : StatusMessageUtil.getWxPayResultMessage(code), awaitTip());
            tapTip(R.id.btn_positive);
        }
        // The success answer must have finished the pay screen.
        assertTrue(pay.isFinishing());
        // Only the Alipay order from the first tap is confirmed, so the 50 yuan balance comes from
        // it alone.
        Backend.notifyPaid(order[0].replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        recharge.finish();
        settle();
        // After the recharge screen closes, a downward pull on the tab refreshes the balance.
        pull(main.findViewById(R.id.refresh_layout), 600);
        waitUntil("balance", () -> ("50.00" + str(R.string.unit_yuan)).equals(text(main, R.id.tv_balance)));
    }

    @Test
    public void buyAPackageWithTheBalanceAndSeeItOwned() throws Exception {
        signedUp("abc123");
        String vid = boundDevice();
        MainActivity main = meTab();
        View me = fragment(main, AccountFragment.class).getView();
        tap(me.findViewById(R.id.tv_buy_package));
        PackageListActivity list = next(PackageListActivity.class);
        GridView grid = list.findViewById(R.id.gv_package_list);
        // The catalogue loads in the background, and exactly two packages are expected.
        waitUntil("catalogue", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Builds the first item's view from the adapter, so its click can be performed without
        // laying out the grid.
        View first = grid.getAdapter().getView(0, null, grid);
        // Confirming before choosing a package is refused by toast.
        tap(list, R.id.tv_ensure_buy);
        awaitToast(str(R.string.please_selecte_package));
        first.findViewById(R.id.ll_data_package).performClick();
        tap(list, R.id.tv_ensure_buy);
        PayActivity pay = next(PayActivity.class);
        tap(pay, R.id.ll_activity_recharge_account);
        tap(pay, R.id.btn_pay);
        // With a zero balance, the tip expected is error 130067's message.
        assertEquals(AppUtils.getErrorMessage(130067), awaitTip());
        tapTip(R.id.btn_positive);
        // Back to the catalogue, which keeps the chosen package for the second purchase.
        tap(pay, R.id.iv_left);
        // 50 yuan credited, then package 102 bought through the client for 15, leaving 35 before
        // the on-screen purchase.
        recharged("50");
        call(() -> new ServerApiTasks().createOrder(vid, "ACTPAY", "102", "15.0", "DATAPKG", "", "", ""), "ACTION_PACK_ORDER_ACCOUNT");
        tap(list, R.id.tv_ensure_buy);
        pay = next(PayActivity.class);
        tap(pay, R.id.ll_activity_recharge_account);
        tap(pay, R.id.btn_pay);
        assertEquals(str(R.string.activity_recharge_tip1), awaitTip());
        tapTip(R.id.btn_positive);
        // The success tip leads to the main screen, so the catalogue is closed by hand.
        next(MainActivity.class);
        list.finish();
        settle();
        waitUntil("owned package", () -> text(me, R.id.tv_package_info).startsWith(str(R.string.total_usage)));
        // 5.00 is 50 less 15 for package 102 and 30 for the package bought on screen.
        assertEquals("5.00" + str(R.string.unit_yuan), text(me, R.id.tv_balance));
        tap(me.findViewById(R.id.ll_my_package));
        PackageOwnActivity own = next(PackageOwnActivity.class);
        // The owned list holds the 1 GB / 30 days package bought on screen.
        assertTrue(text(own.findViewById(R.id.ll_packs), R.id.tv_package_desc).contains("1 GB / 30 days"));
        // The 7-day unlimited package has no data quota: its rest is in days.
        assertTrue(Host.texts(own.findViewById(R.id.ll_packs)).contains(str(R.string.item_package_rest) + 6 + str(R.string.day)));
    }

    @Test
    public void flowHistoryLoadsMoreDays() {
        signedUp("abc123");
        String vid = boundDevice();
        // Fifteen days of usage, from today back to 14 days ago, with values 100 for today up to
        // 114.
        for (int day = 0; day < 15; day++) Backend.recordUsage(vid, System.currentTimeMillis() - day * 86400000L, 100 + day);
        MainActivity main = meTab();
        waitUntil("bound", () -> text(main, R.id.tv_bind_account).endsWith(vid));
        tap(main, R.id.ll_flow_history);
        FlowHistoryActivity history = next(FlowHistoryActivity.class);
        ListView days = history.findViewById(R.id.lv_history_flow);
        // The first page shows 10 of the 15 days.
        waitUntil("10 days", () -> days.getAdapter().getCount() == 10);
        // The list is laid out before the pull, so it has children and a height.
        days.layout(0, 0, 480, 4000);
        // A negative pull drags the list up, the load-more gesture, which must bring in the
        // remaining 5 days.
        pull(history.findViewById(R.id.rlv_history_flow), -600);
        waitUntil("15 days", () -> days.getAdapter().getCount() == 15);
    }

    @Test
    public void aNewAnnouncementShowsWithARedDotUntilSeen() {
        signedUp("abc123");
        MainActivity main = meTab();
        View me = fragment(main, AccountFragment.class).getView();
        // The text includes the phone number, so it differs from any announcement another test
        // made.
        String news = "Maintenance tonight for " + phone;
        Backend.announce("Maintenance", news);
        pull(me.findViewById(R.id.refresh_layout), 600);
        waitUntil("red dot", () -> me.findViewById(R.id.iv_message_red_point).getVisibility() == View.VISIBLE);
        assertEquals(news, text(me, R.id.tv_message_content));
        tap(me.findViewById(R.id.ll_announcement_message));
        AnnouncementActivity list = next(AnnouncementActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_announce);
        waitUntil("announcement list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        // Laying out the list makes its first row a child, and that row must be the new
        // announcement.
        rv.layout(0, 0, 480, 800);
        assertEquals(news, text(rv.getChildAt(0), R.id.tv_announcement_content));
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty).getVisibility());
        tap(list, R.id.iv_left);
        // After leaving the list, two seconds pass before the refresh, after which the red dot
        // must be gone.
        idle(2000);
        pull(me.findViewById(R.id.refresh_layout), 600);
        waitUntil("no red dot", () -> me.findViewById(R.id.iv_message_red_point).getVisibility() != View.VISIBLE);
    }

    @Test
    public void homeShowsBannerPackageCardAndSevenDayChart() throws Exception {
        signedUp("abc123");
        String vid = boundDevice();
        recharged("50");
        // Package 101 for 30, paid from the 50 balance, is the one the card must show as 1 GB / 30
        // days.
        call(() -> new ServerApiTasks().createOrder("", "ACTPAY", "101", "30.0", "DATAPKG", "", "", ""), "ACTION_PACK_ORDER_ACCOUNT");
        // A usage of 120 recorded for yesterday, which the chart must show.
        Backend.recordUsage(vid, System.currentTimeMillis() - 86400000L, 120);
        MainActivity main = meTab();
        tap(main, R.id.fl_home);
        HomePackageFragment card = fragment(main, HomePackageFragment.class);
        waitUntil("package card", () -> "1 GB / 30 days".equals(text(card.getView(), R.id.tv_package_name)));
        // Pulling the card down refreshes it, which also brings the scrolling announcement.
        pull(card.getView(), 600);
        waitUntil("announcement", () -> text(main, R.id.tv_scroll_message).length() > 0);
        // ChartView keeps its values in a private int array named data, read here by reflection.
        Field data = ChartView.class.getDeclaredField("data");
        data.setAccessible(true);
        // Index 5 is where yesterday's 120 must land in the seven-day chart.
        waitUntil("chart", () -> ((int[]) data.get(card.getView().findViewById(R.id.cv_week_flow)))[5] == 120);
    }
}
