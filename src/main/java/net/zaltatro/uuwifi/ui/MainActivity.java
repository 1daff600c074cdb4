/*
 * Runs the app's main screen: a bottom tab bar over one container, R.id.fly, where the chosen
 * tab's fragment is shown and the others are kept added but hidden. initParams picks one of four
 * UiCallback layouts from an integer resource, and every later step goes through it: initViews
 * styles the tabs, refreshData adds the first fragment, and loadData adds the rest, hidden, once
 * the window first gains focus. A tab click or a local broadcast calls showFragment, which hides
 * every fragment and shows the one found by its tag. Startup, network changes and timer broadcasts
 * also drive app creation and login from stored credentials, and the screen also manages the
 * drawer lock, a SIP state popup, a floating call overlay and a press-back-twice exit.
 */
package net.zaltatro.uuwifi.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.zaltatro.app.base.BaseActivity;
import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.app.util.StatusBarUtil;
import net.zaltatro.app.util.ToastUtil;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.UUWiFiDataApplication;
import net.zaltatro.uuwifi.account.AccountApi;
import net.zaltatro.uuwifi.account.ShopClient;
import net.zaltatro.uuwifi.account.WxAuthClient;
import net.zaltatro.uuwifi.bean.FragmentsAvailable;
import net.zaltatro.uuwifi.util.SelfStartUtils;
import net.zaltatro.uuwifi.ui.call.CallActivity;
import net.zaltatro.uuwifi.ui.fragment.AccountFragment;
import net.zaltatro.uuwifi.ui.fragment.AccountMoudleFragment;
import net.zaltatro.uuwifi.ui.fragment.ContactFragment;
import net.zaltatro.uuwifi.ui.fragment.ContactToggleFragment;
import net.zaltatro.uuwifi.ui.fragment.DeviceFragment;
import net.zaltatro.uuwifi.ui.fragment.DialerFragment;
import net.zaltatro.uuwifi.ui.fragment.HomeFragment;
import net.zaltatro.uuwifi.ui.fragment.MyFragment;
import net.zaltatro.uuwifi.ui.fragment.WebViewFragment;
import net.zaltatro.uuwifi.ui.setup.LoginActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主界面.
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * 第二个底边tab图标.
     */
    @ViewInject(R.id.iv_second)
    private ImageView secondIcon;
    /**
     * The HOME tab's container; clicks on it are routed as FragmentsAvailable.HOME.
     */
    @ViewInject(R.id.fl_home)
    private FrameLayout homeContainer;
    /**
     * Only the full layout changes these two bars: it hides the bar without labels and shows the
     * labelled one.
     */
    @ViewInject(R.id.ll_home_without_text)
    private LinearLayout homeWithoutTextBar;
    @ViewInject(R.id.ll_home_with_text)
    private LinearLayout homeWithTextBar;
    @ViewInject(R.id.ll_third)
    private LinearLayout thirdTab;
    @ViewInject(R.id.tv_third)
    private TextView thirdTabText;
    @ViewInject(R.id.iv_third)
    private ImageView thirdTabIcon;
    @ViewInject(R.id.ll_fourth)
    private LinearLayout fourthTab;
    @ViewInject(R.id.tv_fourth)
    private TextView fourthTabText;
    @ViewInject(R.id.iv_fourth)
    private ImageView fourthTabIcon;
    /**
     * The whole bottom bar. showNagativeBar and hideNagativeBar animate it only when it is in the
     * opposite state, so repeated calls do not replay the animation.
     */
    @ViewInject(R.id.negative_bar)
    private LinearLayout negativeBar;
    /**
     * Locked closed unless the showDrawer flag is on and the user is logged in; handleLoginSuccess
     * unlocks it and handleLogout locks it again.
     */
    @ViewInject(R.id.drawer_layout)
    private DrawerLayout drawerLayout;
    /**
     * Anchor for the SIP state popup; its margins are set once, when the window first gains focus.
     */
    @ViewInject(R.id.fly_location)
    private FrameLayout flyLocation;

    /**
     * The tab now shown. Each showFragment compares against it to ignore a repeated click, and
     * onBackPressed reads it. It stays null until refreshData adds the first fragment.
     */
    private FragmentsAvailable currentTab;
    /**
     * The fragment fields are shared by all four layouts, but each layout creates only the ones it
     * uses. accountFragment holds an AccountFragment or an AccountMoudleFragment, and
     * contactFragment a ContactFragment or a ContactToggleFragment, depending on the layout.
     */
    private Fragment deviceFragment;
    private Fragment homeFragment;
    private Fragment accountFragment;
    /**
     * Used by both the web layout, under "tag_webview", and the full layout, under "tag_home".
     */
    private Fragment webHomeFragment;
    private Fragment dialerFragment;
    private Fragment contactFragment;
    private Fragment announceFragment;
    private Fragment myFragment;
    /**
     * Set at the start of initData; every layout's refreshData, loadData and showFragment goes
     * through it.
     */
    private FragmentManager fragmentManager;
    @ViewInject(R.id.ll_first)
    private LinearLayout firstTab;
    @ViewInject(R.id.tv_first)
    private TextView firstTabText;
    @ViewInject(R.id.iv_first)
    private ImageView firstTabIcon;
    @ViewInject(R.id.ll_second)
    private LinearLayout secondTab;
    @ViewInject(R.id.tv_second)
    private TextView secondTabText;

    /**
     * Chosen in initParams from the showTapHome integer; initView, initData, onClick, selectTab
     * and onBackPressed all delegate to it.
     */
    private UiCallback tabStrategy;
    private AccountApi loginHelper;
    private NetworkChangeReceiver networkReceiver;
    private JobReceiver jobReceiver;
    private PopupWindow sipStatePopup;
    private Animation showNavAnim;
    private Animation hideNavAnim;
    /**
     * Vertical offset for the SIP popup's drop-down: 0 in the home layout, minus the status bar
     * height in the full layout, and left at 0 by the other two.
     */
    private int popupYOffset = 0;
    private WindowManager windowManager;
    /**
     * The overlay's params, view and showing flag are created only when showTransferAndConference
     * is on; otherwise show and hide find them null and do nothing.
     */
    private WindowManager.LayoutParams callBackLayoutParams;
    private View callBackView;
    private boolean callBackShowing = false;
    /**
     * True for 2000 ms after the first back press; a second press in that window exits.
     */
    private boolean exitPending = false;
    /**
     * Set once a login succeeds, so that later network or timer events stop logging in again.
     * handleLogout does not change it.
     */
    private boolean loginSucceeded = false;
    /**
     * Read only once, in initData: 1 in the "is_first_create" preference lets initAppIfNeeded skip
     * createApp and go straight to login.
     */
    private boolean firstCreate = false;
    /**
     * Guards the one-time loadData and margin setup in onWindowFocusChanged.
     */
    private boolean layoutInitialized = false;
    /**
     * Stays null unless the showShop flag is on; refreshLoginData checks both the flag and the
     * null before using it.
     */
    private ShopClient shopLoginHelper = null;
    /**
     * Registered with LocalBroadcastManager in initData and unregistered in onDestroy.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver();

    @Override
    protected void initParams(Bundle savedInstanceState)
    {
        // With showStatusBar on, the bar is tinted only on API 21 and above and left as it is
        // below that; with the flag off it is hidden.
        if(AppUtil.getAppContext().getResources().getBoolean(R.bool.showStatusBar))
        {
            if(Build.VERSION.SDK_INT >= 21)
            {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorTitleColor));
            }
        }
        else
        {
            StatusBarUtil.hideStatusBar(this);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                             WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // 根据配置选择底部Tab的布局方式
        int which = getResources().getInteger(R.integer.showTapHome);
        // Values 0 to 3 pick the account, web, home and full layouts in that order.
        if(which == 0)
        {
            tabStrategy = new AccountTabStrategy();
        }
        else if(which == 1)
        {
            tabStrategy = new WebTabStrategy();
        }
        else if(which == 2)
        {
            tabStrategy = new HomeTabStrategy();
        }
        else if(which == 3)
        {
            tabStrategy = new FullTabStrategy();
        }
        // The layout must be set before x.view().inject, which fills the @ViewInject fields from
        // it. initView's initViews then uses those fields.
        setContentView(R.layout.activity_main);
        x.view().inject(this);
    }

    @Override
    protected void initView()
    {
        // Only sets tab visibility, texts, icons and, in two layouts, popupYOffset; it adds no
        // fragments.
        tabStrategy.initViews();
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager restores the tab fragments; drop them so that the tab
        // layout adds its own once. The drawer comes from the layout and stays.
        if(savedInstanceState != null)
        {
            FragmentTransaction restored = fragmentManager.beginTransaction();
            // Fragments declared in the layout XML report isInLayout as true, so the loop skips
            // them.
            for(Fragment fragment : fragmentManager.getFragments())
            {
                if(!fragment.isInLayout())
                {
                    restored.remove(fragment);
                }
            }
            // commitNow runs the removal at once, so the fragments that refreshData and loadData
            // add under the same tags are the ones findFragmentByTag returns later.
            restored.commitNow();
        }
        // 1 means the app was already created; any other stored value, including the default 0,
        // sends initAppIfNeeded to createApp.
        firstCreate = Preferences.getInt("is_first_create", 0) == 1;
        loginHelper = new AccountApi();
        if(getResources().getBoolean(R.bool.showShop))
        {
            shopLoginHelper = new ShopClient();
        }
        // Both animations must be loaded before tabStrategy.refreshData, because the full layout's
        // refreshData calls hideNagativeBar at once.
        showNavAnim = AnimationUtils.loadAnimation(this, R.anim.anim_show_navigation_bar);
        hideNavAnim = AnimationUtils.loadAnimation(this, R.anim.anim_hide_navigation_bar);
        // Registers either the system connectivity receiver or the local timer receiver, depending
        // on the API level; both end in initAppIfNeeded.
        registerNetworkReceiver();
        // Built here so that toggleSipStatePopup always finds sipStatePopup set.
        initSipStatePopup();
        tabStrategy.refreshData();
        // The drawer stays locked when the feature is off or no user is logged in; a later
        // ACTION_LOGIN_SUCCESS unlocks it.
        if(!getResources().getBoolean(R.bool.showDrawer) || !AppUtils.isLoggedIn())
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        drawerLayout.setStatusBarBackground(R.color.colorTitleColor);
        // Each action listed here has a case in ActionReceiver.onReceive; a new action must be
        // added in both places or it will never arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, IntentUtils.createIntentFilter(
                "ACTION_CREATE_APP_SUCCESS",
                "ACTION_LOGIN_SUCCESS",
                "ACTION_LOGIN_FAIL",
                "ACTION_LOGOUT_SUCCESS",
                "ACTION_CALLING_TIP_SHOW",
                "ACTION_CALLING_TIP_HIDE",
                "ACTION_ACCESS_TOKEN_FAIL",
                "ACTION_REFRESH_ACCESS_TOKEN_FAIL",
                "ACTION_SHOW_HOME",
                "ACTION_SHOW_ACCOUNT",
                "ACTION_SHOW_DEVICE",
                "ACTION_HIDE_NAGATIVE_BAR",
                "ACTION_SHOW_NAGATIVE_BAR"));
        // Order: the one-time self-start dialog, then the battery-optimization request, then app
        // creation or login, then a SIP state refresh.
        checkSelfStart();
        checkBatteryOptimization();
        initAppIfNeeded();
        SipHelper.get().updateNetAndSipState();
        // The call-back overlay exists only with transfer and conference enabled; with the flag
        // off, showCallBackView and hideCallBackView do nothing.
        if(getResources().getBoolean(R.bool.showTransferAndConference))
        {
            initCallBackView();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On each resume with the phone feature on, reopens CallActivity if a call is still in
        // progress.
        if(getResources().getBoolean(R.bool.containPhone))
        {
            startCallActivityIfActive();
        }
    }

    private void startCallActivityIfActive()
    {
        // Both checks must pass: AppUtils.isValidInput on CallActivity's simple name, and a
        // SipHelper call count above zero.
        if(AppUtils.isValidInput(CallActivity.class.getSimpleName()) && SipHelper.get().getCallNum() > 0)
        {
            startActivity(new Intent(this, CallActivity.class));
        }
    }

    @Override
    protected void initListener()
    {
        // All five containers share this activity's onClick, which dispatches by view id.
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        homeContainer.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // loadData runs on the first focus gain, not in initData, so only the first tab's fragment
        // is added during creation; layoutInitialized keeps later focus changes from adding
        // fragments again.
        if(hasFocus && !layoutInitialized)
        {
            tabStrategy.loadData();
            layoutInitialized = true;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                 ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top margin is the status bar height plus 34dp, and left is 15dp; with a 72px status
            // bar and 34dp converting to 102px, the top is 174px.
            int top = StatusBarUtil.getStatusBarHeight(this) + DisplayUtil.dpToPx(34f);
            params.setMargins(DisplayUtil.dpToPx(15f), top, 0, 0);
            flyLocation.setLayoutParams(params);
        }
    }

    /**
     * 注册网络变化的动态广播.
     */
    private void registerNetworkReceiver()
    {
        // Below API 24 the app listens for the system CONNECTIVITY_ACTION; from API 24 on it
        // listens for a local "ACTION_TIMER" broadcast instead. Only one receiver field is ever
        // set, and onDestroy unregisters whichever is non-null.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
        }
        else
        {
            jobReceiver = new JobReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_TIMER");
            LocalBroadcastManager.getInstance(this).registerReceiver(jobReceiver, intentFilter);
        }
    }

    /**
     * 检测系统电量优化.
     */
    private void checkBatteryOptimization()
    {
        LogWriter.getInstance().debugWithTag("Main", "checkBatteryOptimization");
        // Only with the phone feature on, and only on API 23 and above, where
        // isIgnoringBatteryOptimizations exists.
        if(getResources().getBoolean(R.bool.containPhone) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            LogWriter.getInstance().debugWithTag("Main", "isIgnoringBatteryOptimizations -> " + isIgnoring);
            // Opens the system prompt asking to exempt this package, addressed by its "package:"
            // URI.
            if(!isIgnoring)
            {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
            // Debug builds also open the full battery-optimization list, whether or not the
            // exemption is already granted.
            if(AppUtil.isDebug())
            {
                startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            }
        }
    }

    /**
     * 检测允许自启.
     */
    private void checkSelfStart()
    {
        LogWriter.getInstance().debugWithTag("Main", "checkSelfStart");
        // An empty "is_first_launcher" value means the app has never reached this point; the
        // self-start dialog is shown only then, and only with the phone feature on.
        if(TextUtils.isEmpty(Preferences.getString("is_first_launcher", "")))
        {
            if(getResources().getBoolean(R.bool.containPhone))
            {
                try
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.self_start_tip);
                    builder.setPositiveButton(R.string.self_start_positive, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SelfStartUtils.openSelfStartSettings(MainActivity.this);
                        }
                    });
                    builder.setNegativeButton(R.string.self_start_negative, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    builder.setCancelable(false);
                    builder.create().show();
                }
                catch(Exception e)
                {
                    // An exception while building or showing the dialog is printed, and startup
                    // goes on.
                    e.printStackTrace();
                }
            }
        }
        // Written on every run, so the key is never empty again after the first start. Because
        // only emptiness is checked, storing a newer version name does not bring the dialog back.
        Preferences.setString("is_first_launcher", AppUtil.getVersionName());
    }

    /**
     * 初始化显示SIP状态的弹出框.
     */
    private void initSipStatePopup()
    {
        View sipStateView = LayoutInflater.from(this).inflate(R.layout.layout_sip_statue, null);
        // The content wraps its size; it is inflated without a parent, so it gets no layout params
        // from one.
        sipStatePopup = new PopupWindow(sipStateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches plus a background drawable let a touch outside the popup dismiss it.
        sipStatePopup.setOutsideTouchable(true);
        sipStatePopup.setBackgroundDrawable(new BitmapDrawable());
        sipStatePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // Sets window alpha and dim back to 1, undoing the 0.7 and 0.3 that toggleSipStatePopup
        // applied, however the popup was dismissed.
        sipStatePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                StatusBarUtil.setWindowAlpha(MainActivity.this, 1f);
                StatusBarUtil.setDimAmount(MainActivity.this, 1f);
            }
        });
    }

    /**
     * 初始化应用.
     */
    private void initAppIfNeeded()
    {
        // With the app created, or with isNeedInitApp off, only login is left, and only until one
        // succeeds. Otherwise createApp runs, and its ACTION_CREATE_APP_SUCCESS broadcast leads to
        // refreshLoginData. firstCreate is read only in initData, so while it is false each
        // network or timer event calls createApp.
        if(firstCreate || !getResources().getBoolean(R.bool.isNeedInitApp))
        {
            if(!loginSucceeded)
            {
                refreshLoginData();
            }
        }
        else
        {
            loginHelper.createApp();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Maps a view id to a tab slot; the layout decides which fragment that slot shows.
        switch(v.getId())
        {
            case R.id.ll_first:
                tabStrategy.showFragment(FragmentsAvailable.FIRST);
                break;
            case R.id.ll_second:
                tabStrategy.showFragment(FragmentsAvailable.SECOND);
                break;
            case R.id.ll_third:
                tabStrategy.showFragment(FragmentsAvailable.THIRD);
                break;
            case R.id.ll_fourth:
                tabStrategy.showFragment(FragmentsAvailable.FOURTH);
                break;
            case R.id.fl_home:
                tabStrategy.showFragment(FragmentsAvailable.HOME);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化通话回到该界面的通话状态框.
     */
    private void initCallBackView()
    {
        // The overlay is a separate window from WindowManager, not a view in this activity's
        // layout, so removing it is handled by hideCallBackView.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        callBackLayoutParams = new WindowManager.LayoutParams();
        callBackLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        callBackLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A full-width system window at the top of the screen. NOT_FOCUSABLE and NOT_TOUCH_MODAL
        // let touches outside it reach the windows beneath.
        callBackLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        callBackLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        callBackLayoutParams.gravity = Gravity.TOP;
        callBackView = LayoutInflater.from(this).inflate(R.layout.layout_call_back, null);
        // A tap removes the overlay first and then opens CallActivity.
        callBackView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LogWriter.getInstance().debugWithTag("Main", "it will go to CallActivity");
                hideCallBackView();
                startActivity(new Intent(MainActivity.this, CallActivity.class));
            }
        });
    }

    /**
     * 显示通话回到该界面的通话状态框.
     */
    public void showCallBackView()
    {
        LogWriter.getInstance().debugWithTag("Main", "showCallBackView " + callBackShowing);
        // callBackShowing keeps the same view from being added twice, which WindowManager would
        // refuse. The null checks make this a no-op when initCallBackView never ran.
        if(!callBackShowing && windowManager != null && callBackLayoutParams != null && callBackView != null)
        {
            windowManager.addView(callBackView, callBackLayoutParams);
            callBackShowing = true;
        }
    }

    /**
     * 隐藏通话回到该界面的通话状态框.
     */
    public void hideCallBackView()
    {
        LogWriter.getInstance().debugWithTag("Main", "hideCallBackView " + callBackShowing);
        // Removes the view only while it is added; onDestroy also calls this, so the window does
        // not outlive the activity.
        if(callBackShowing && windowManager != null && callBackView != null)
        {
            windowManager.removeView(callBackView);
            callBackShowing = false;
        }
    }

    /**
     * 外部跳转设置显示的Tab.
     */
    public void selectTab(FragmentsAvailable which)
    {
        // The entry point for other screens. Tabs a layout does not handle are logged with an
        // empty tag, or ignored by the web layout.
        tabStrategy.showFragment(which);
    }

    /**
     * Clears every slot before updateTabSelection marks one, so at most one tab looks selected.
     */
    private void clearTabSelection()
    {
        homeContainer.setSelected(false);
        firstTab.setSelected(false);
        secondTab.setSelected(false);
        thirdTab.setSelected(false);
        fourthTab.setSelected(false);
    }

    /**
     * The selected flag drives the tabs' selector drawables. WEBVIEW and any other value hit the
     * default case and leave every tab unselected.
     */
    public void updateTabSelection(FragmentsAvailable which)
    {
        clearTabSelection();
        switch(which)
        {
            case HOME:
                homeContainer.setSelected(true);
                break;
            case FIRST:
                firstTab.setSelected(true);
                break;
            case SECOND:
                secondTab.setSelected(true);
                break;
            case THIRD:
                thirdTab.setSelected(true);
                break;
            case FOURTH:
                fourthTab.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 从首选项中更新登录数据到业务系统登录或其他.
     */
    public void refreshLoginData()
    {
        LogWriter.getInstance().debugWithTag("Main", ">>>>> updataLoginData <<<<<");
        // Credentials come from preferences; country code defaults to "-1". A login is attempted
        // only when both user id and password are non-empty.
        String userId = Preferences.getString("phonenum", "");
        String userPwd = Preferences.getString("pwd", "");
        String country = Preferences.getString("ccode", "-1");
        // Logs the user id and country code but not the password.
        LogWriter.getInstance().debugWithTag("Main", "update login data -> " +
                "uid: " + userId + ", ccode: " + country);
        if(TextUtils.isEmpty(userId) == false && TextUtils.isEmpty(userPwd) == false)
        {
            // The shop login wins when showShop is on and its helper exists; otherwise
            // isUseOldInterface picks between the new and the old AccountApi call.
            if(getResources().getBoolean(R.bool.showShop) && shopLoginHelper != null)
            {
                shopLoginHelper.login(userId, userPwd, country);
            }
            else
            {
                if(!getResources().getBoolean(R.bool.isUseOldInterface))
                {
                    loginHelper.login(userId, userPwd, country, false);
                }
                else
                {
                    loginHelper.loginOld(userId, userPwd, country, false);
                }
            }
        }
        // Runs separately from the password login: with needWxLogin on, the stored access token is
        // checked only when both the token and the open id are non-empty.
        if(getResources().getBoolean(R.bool.needWxLogin))
        {
            WxAuthClient wxAuthApi = new WxAuthClient();
            String accessToken = Preferences.getString("EXTRA_ACCESS_TOKEN", "");
            String openId = Preferences.getString("EXTRA_ACCESS_OPENID", "");
            LogWriter.getInstance().debugWithTag("Main", "update wx data -> " +
                    "openId: " + openId);
            if(TextUtils.isEmpty(accessToken) == false && TextUtils.isEmpty(openId) == false)
            {
                wxAuthApi.checkAccessToken(accessToken, openId);
            }
        }
    }

    /**
     * 控制显示SIP状态的弹出框.
     */
    public void toggleSipStatePopup()
    {
        // Each call flips the popup: it shows when hidden and dismisses when showing.
        if(!sipStatePopup.isShowing())
        {
            // Made focusable before showing, so that the popup takes focus while it is open.
            sipStatePopup.setFocusable(true);
            // The showAsDropDown overload with a gravity argument exists only from API 19 on;
            // older devices place the popup at the window's top-start corner instead, and
            // popupYOffset is not used there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                sipStatePopup.showAsDropDown(flyLocation, 0, popupYOffset, Gravity.TOP);
            }
            else
            {
                sipStatePopup.showAtLocation(flyLocation, Gravity.TOP | Gravity.START, 0, 0);
            }
            // Dims the activity while the popup is open; the dismiss listener restores both
            // values.
            StatusBarUtil.setWindowAlpha(MainActivity.this, 0.7f);
            StatusBarUtil.setDimAmount(MainActivity.this, 0.3f);
            // Sent only on show; dismissing sends no broadcast.
            IntentUtils.sendBroadcast("ACTION_SIP_STATE_SHOW");
        }
        else
        {
            sipStatePopup.dismiss();
        }
    }

    /**
     * 显示底部导航栏.
     */
    public void showNagativeBar()
    {
        LogWriter.getInstance().debugWithTag("Main", ">>> showNagativeBar <<<");
        // Acts only from GONE; a bar that is INVISIBLE is left as it is.
        if(negativeBar.getVisibility() == View.GONE)
        {
            negativeBar.startAnimation(showNavAnim);
            negativeBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏底部导航栏.
     */
    public void hideNagativeBar()
    {
        LogWriter.getInstance().debugWithTag("Main", ">>> hideNagativeBar <<<");
        if(negativeBar.getVisibility() == View.VISIBLE)
        {
            // The hide animation starts before the bar goes GONE, so it plays as the bar leaves.
            negativeBar.startAnimation(hideNavAnim);
            negativeBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so the activity closes only through
        // exitOnSecondBack or a layout's own path.
        tabStrategy.onBackPressed();
    }

    /**
     * First press: sets exitPending, shows a toast and returns true; a daemon Timer clears the
     * flag after 2000 ms. A second press within that time finishes the activity, calls
     * UUWiFiDataApplication.exitApp and returns false. The callers shown ignore the result.
     */
    private boolean exitOnSecondBack()
    {
        if(!exitPending)
        {
            exitPending = true;
            ToastUtil.showShortText(getResources().getString(R.string.toast_exit_app));
            new Timer(true).schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    exitPending = false;
                }
            }, 2000);
            return true;
        }
        else
        {
            finish();
            UUWiFiDataApplication.exitApp();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A touch that no child view consumes hides the soft keyboard when some view has focus;
        // the result of hideSoftInputFromWindow is returned in place of super's.
        if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
        {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                                   InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy()
    {
        // Only one of the two receivers was registered, depending on the API level, so each is
        // checked for null.
        if(jobReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(jobReceiver);
        }
        if(networkReceiver != null)
        {
            unregisterReceiver(networkReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        hideCallBackView();
        // Saves null under both pack-info keys, so the cached account pack objects do not carry
        // over to the next start.
        Preferences.saveObjectTo("title_account_day_pack_info", "key_account_day_pack_info", null);
        Preferences.saveObjectTo("title_account_pack_info", "key_account_pack_info", null);
        super.onDestroy();
    }

    /**
     * 处理登录失败的逻辑.
     *
     * @param intent Intent.
     */
    private void handleLoginFailed(Intent intent)
    {
        if(IntentUtils.hasExtra(intent, "KEY_ACTION_LOGIN"))
        {
            // Only a wrong-password failure (the extra carries the text of code 122) sends the user
            // back to LoginActivity and closes this screen. Other failures are ignored here.
            if(intent.getStringExtra("KEY_ACTION_LOGIN").equals(AppUtils.getErrorMessage(122)))
            {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    /**
     * 处理登录成功之后的事情, 解锁侧边栏.
     *
     * @param intent Intent.
     */
    private void handleLoginSuccess(Intent intent)
    {
        // Also stops initAppIfNeeded from sending further login requests.
        loginSucceeded = true;
        if(getResources().getBoolean(R.bool.showDrawer))
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * 处理创建App成功之后.
     */
    private void onCreateAppSuccess()
    {
        // Once the app exists, logs in with the stored credentials.
        refreshLoginData();
    }

    /**
     * 处理切换到设备界面.
     */
    private void showDevicePage()
    {
        LogWriter.getInstance().debugWithTag("Main", ">>> actShowDevice <<<");
        // SECOND is the device tab in the account and web layouts; in the home and full layouts
        // the same slot shows contacts. Here the bar is shown only when showNavBar is on, unlike
        // the account and home pages.
        selectTab(FragmentsAvailable.SECOND);
        if(getResources().getBoolean(R.bool.showNavBar))
        {
            showNagativeBar();
        }
    }

    /**
     * 处理切换到账户界面.
     */
    private void showAccountPage()
    {
        LogWriter.getInstance().debugWithTag("Main", ">>> actShowAccount <<<");
        selectTab(FragmentsAvailable.THIRD);
        showNagativeBar();
    }

    /**
     * 处理切换到首页界面.
     */
    private void showHomePage()
    {
        LogWriter.getInstance().debugWithTag("Main", ">>> actShowHome <<<");
        selectTab(FragmentsAvailable.HOME);
        showNagativeBar();
    }

    /**
     * 隐藏正在通话提示框.
     */
    private void hideCallTip()
    {
        hideCallBackView();
    }

    /**
     * 显示正在通话提示框.
     */
    private void showCallTip()
    {
        showCallBackView();
    }

    /**
     * Only relocks the drawer; the intent is not read.
     */
    private void handleLogout(Intent intent)
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * 广播监听器.
     */
    private class ActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The two access-token failure actions share one case, which calls
            // AppUtils.sendWxAuth.
            switch(intent.getAction())
            {
                case "ACTION_CREATE_APP_SUCCESS":
                    onCreateAppSuccess();
                    break;
                case "ACTION_LOGIN_SUCCESS":
                    handleLoginSuccess(intent);
                    break;
                case "ACTION_LOGIN_FAIL":
                    handleLoginFailed(intent);
                    break;
                case "ACTION_LOGOUT_SUCCESS":
                    handleLogout(intent);
                    break;
                case "ACTION_CALLING_TIP_SHOW":
                    showCallTip();
                    break;
                case "ACTION_CALLING_TIP_HIDE":
                    hideCallTip();
                    break;
                case "ACTION_ACCESS_TOKEN_FAIL":
                case "ACTION_REFRESH_ACCESS_TOKEN_FAIL":
                    AppUtils.sendWxAuth(MainActivity.this);
                    break;
                case "ACTION_SHOW_HOME":
                    showHomePage();
                    break;
                case "ACTION_SHOW_ACCOUNT":
                    showAccountPage();
                    break;
                case "ACTION_SHOW_DEVICE":
                    showDevicePage();
                    break;
                case "ACTION_HIDE_NAGATIVE_BAR":
                    hideNagativeBar();
                    break;
                case "ACTION_SHOW_NAGATIVE_BAR":
                    showNagativeBar();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Home layout: HOME shows HomeFragment, FIRST the dialer, SECOND contacts, THIRD the device
     * page and FOURTH the account page. refreshData starts on HOME, and loadData adds the other
     * four hidden.
     */
    private class HomeTabStrategy implements UiCallback
    {
        @Override
        public void initViews()
        {
            negativeBar.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.VISIBLE);
            firstTabText.setText(R.string.dial);
            firstTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_dialer_selected));
            secondTab.setVisibility(View.VISIBLE);
            secondTabText.setText(getResources().getString(R.string.activity_contact_detail_title));
            secondIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_contact_selected));
            thirdTab.setVisibility(View.VISIBLE);
            thirdTabText.setText(getResources().getString(R.string.fragment_vifi_gridview_device));
            thirdTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_device_selected));
            fourthTab.setVisibility(View.VISIBLE);
            fourthTabText.setText(getResources().getString(R.string.activity_accountmessage_title));
            fourthTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_account_selected));
            // The popup drops straight below its anchor in this layout.
            popupYOffset = 0;
        }

        @Override
        public void refreshData()
        {
            if(homeFragment == null)
            {
                homeFragment = new HomeFragment();
            }
            // Only a fragment not yet added sets currentTab and the selection. After a recreation,
            // initData has removed the restored copy, so a new instance is added here.
            if(!homeFragment.isAdded())
            {
                fragmentManager.beginTransaction().add(R.id.fly, homeFragment, "tag_home").commitAllowingStateLoss();
                currentTab = FragmentsAvailable.HOME;
                updateTabSelection(FragmentsAvailable.HOME);
            }
        }

        @Override
        public void loadData()
        {
            if(deviceFragment == null)
            {
                deviceFragment = new DeviceFragment();
            }
            if(accountFragment == null)
            {
                accountFragment = new AccountFragment();
            }
            if(dialerFragment == null)
            {
                dialerFragment = new DialerFragment();
            }
            if(contactFragment == null)
            {
                contactFragment = new ContactFragment();
            }
            // All four must be absent, so a second loadData adds nothing.
            if(!deviceFragment.isAdded() && !accountFragment.isAdded() &&
                    !dialerFragment.isAdded() && !contactFragment.isAdded())
            {
                // Adding and hiding in one transaction keeps the home fragment the only one
                // visible.
                fragmentManager.beginTransaction().add(R.id.fly, deviceFragment, "tag_device")
                               .add(R.id.fly, accountFragment, "tag_account")
                               .add(R.id.fly, dialerFragment, "tag_dialer")
                               .add(R.id.fly, contactFragment, "tag_contact")
                               .hide(deviceFragment).hide(accountFragment).hide(dialerFragment)
                               .hide(contactFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void showFragment(FragmentsAvailable which)
        {
            // Every slot except FIRST returns early when it is already the current tab. The lazy
            // creation below only fills the field; findFragmentByTag finds the fragment only after
            // loadData has added it, and otherwise the error branch logs.
            String tag = null;
            switch(which)
            {
                case HOME:
                    if(currentTab != FragmentsAvailable.HOME)
                    {
                        if(homeFragment == null)
                        {
                            homeFragment = new HomeFragment();
                        }
                        tag = "tag_home";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case THIRD:
                    if(currentTab != FragmentsAvailable.THIRD)
                    {
                        if(deviceFragment == null)
                        {
                            deviceFragment = new DeviceFragment();
                        }
                        tag = "tag_device";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case FOURTH:
                    if(currentTab != FragmentsAvailable.FOURTH)
                    {
                        if(accountFragment == null)
                        {
                            accountFragment = new AccountFragment();
                        }
                        tag = "tag_account";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case FIRST:
                    if(dialerFragment == null)
                    {
                        dialerFragment = new DialerFragment();
                    }
                    // Clicking the dialer tab while it is already shown toggles the dialpad
                    // instead of switching.
                    if(currentTab == FragmentsAvailable.FIRST)
                    {
                        ((DialerFragment) dialerFragment).toggleDialpad();
                        return;
                    }
                    else
                    {
                        tag = "tag_dialer";
                    }
                    break;
                case SECOND:
                    if(currentTab != FragmentsAvailable.SECOND)
                    {
                        if(contactFragment == null)
                        {
                            contactFragment = new ContactFragment();
                        }
                        tag = "tag_contact";
                    }
                    else
                    {
                        return;
                    }
                    break;
                default:
                    break;
            }
            // currentTab and the selection are updated before the lookup, so they change even when
            // no fragment is found for the tag.
            currentTab = which;
            hideAllFragments();
            updateTabSelection(which);
            LogWriter.getInstance().debugWithTag("Main", "changeFragment tag -> " + tag);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment != null)
            {
                fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            }
            else
            {
                LogWriter.getInstance().errorWithTag("Main", "changeFragment empty with tag " + tag);
            }
        }

        /**
         * Hides all five fragments in one transaction; the show in showFragment is committed after
         * it, so the chosen one ends up visible.
         */
        public void hideAllFragments()
        {
            fragmentManager.beginTransaction().hide(deviceFragment).hide(homeFragment).hide(accountFragment)
                           .hide(dialerFragment).hide(contactFragment).commitAllowingStateLoss();
        }

        @Override
        public void onBackPressed()
        {
            // Any of the five tabs starts the double-press exit; while currentTab is still null,
            // back does nothing.
            if(currentTab == FragmentsAvailable.HOME ||
                    currentTab == FragmentsAvailable.FIRST ||
                    currentTab == FragmentsAvailable.SECOND ||
                    currentTab == FragmentsAvailable.THIRD ||
                    currentTab == FragmentsAvailable.FOURTH)
            {
                exitOnSecondBack();
            }
        }
    }

    /**
     * Account layout: HOME shows HomeFragment, SECOND the device page and THIRD an
     * AccountMoudleFragment; the first and fourth tabs are hidden. popupYOffset is left unchanged.
     */
    private class AccountTabStrategy implements UiCallback
    {
        @Override
        public void initViews()
        {
            negativeBar.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.GONE);
            fourthTab.setVisibility(View.GONE);
            secondTab.setVisibility(View.VISIBLE);
            secondTabText.setText(getResources().getString(R.string.fragment_vifi_gridview_device));
            secondIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_device_selected));
            thirdTab.setVisibility(View.VISIBLE);
            thirdTabText.setText(getResources().getString(R.string.nagative_account_name));
            thirdTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_account_selected));
        }

        @Override
        public void refreshData()
        {
            if(homeFragment == null)
            {
                homeFragment = new HomeFragment();
            }
            if(!homeFragment.isAdded())
            {
                fragmentManager.beginTransaction().add(R.id.fly, homeFragment, "tag_home").commitAllowingStateLoss();
                currentTab = FragmentsAvailable.HOME;
                updateTabSelection(FragmentsAvailable.HOME);
            }
        }

        @Override
        public void loadData()
        {
            if(deviceFragment == null)
            {
                deviceFragment = new DeviceFragment();
            }
            if(accountFragment == null)
            {
                accountFragment = new AccountMoudleFragment();
            }
            // Adds both only when neither is added yet, hidden, so home stays visible.
            if(!deviceFragment.isAdded() && !accountFragment.isAdded())
            {
                fragmentManager.beginTransaction().add(R.id.fly, deviceFragment, "tag_device")
                               .add(R.id.fly, accountFragment, "tag_account")
                               .hide(deviceFragment).hide(accountFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void showFragment(FragmentsAvailable which)
        {
            String tag = null;
            switch(which)
            {
                case HOME:
                    if(currentTab != FragmentsAvailable.HOME)
                    {
                        if(homeFragment == null)
                        {
                            homeFragment = new HomeFragment();
                        }
                        tag = "tag_home";
                    }
                    else
                    {
                        return;
                    }
                    break;
                // In this layout SECOND is the device page and THIRD the account page; other
                // values fall through with a null tag.
                case SECOND:
                    if(currentTab != FragmentsAvailable.SECOND)
                    {
                        if(deviceFragment == null)
                        {
                            deviceFragment = new DeviceFragment();
                        }
                        tag = "tag_device";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case THIRD:
                    if(currentTab != FragmentsAvailable.THIRD)
                    {
                        if(accountFragment == null)
                        {
                            accountFragment = new AccountMoudleFragment();
                        }
                        tag = "tag_account";
                    }
                    else
                    {
                        return;
                    }
                    break;
                default:
                    break;
            }
            currentTab = which;
            hideAllFragments();
            updateTabSelection(which);
            LogWriter.getInstance().debugWithTag("Main", "changeFragment tag -> " + tag);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment != null)
            {
                fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            }
            else
            {
                LogWriter.getInstance().errorWithTag("Main", "changeFragment empty with tag " + tag);
            }
        }

        /**
         * Hides only the three fragments this layout uses.
         */
        public void hideAllFragments()
        {
            fragmentManager.beginTransaction().hide(deviceFragment).hide(homeFragment)
                           .hide(accountFragment).commitAllowingStateLoss();
        }

        @Override
        public void onBackPressed()
        {
            // On HOME, back starts the exit flow only when HomeFragment reports its web view at
            // the top; otherwise this method does nothing. The cast requires homeFragment to be a
            // HomeFragment.
            if(currentTab == FragmentsAvailable.HOME && ((HomeFragment) homeFragment).isWebViewAtTop())
            {
                exitOnSecondBack();
            }
            if(currentTab == FragmentsAvailable.SECOND || currentTab == FragmentsAvailable.THIRD)
            {
                exitOnSecondBack();
            }
        }
    }

    /**
     * Web layout: the bottom bar is hidden, a WebViewFragment fills the screen as WEBVIEW, and the
     * device page is added hidden as SECOND. Any other tab returns from showFragment before
     * changing any state.
     */
    private class WebTabStrategy implements UiCallback
    {
        @Override
        public void initViews()
        {
            negativeBar.setVisibility(View.GONE);
        }

        @Override
        public void refreshData()
        {
            if(webHomeFragment == null)
            {
                webHomeFragment = new WebViewFragment();
            }
            if(!webHomeFragment.isAdded())
            {
                // Arguments are set before the add, while the fragment is still detached; it is
                // marked as opened from the main screen.
                Bundle arguments = new Bundle();
                arguments.putString("EXTRA_WEB_URL", "http://m.shop.example/wz.php");
                arguments.putString("EXTRA_WEB_FROM", WebViewFragment.FromType.FROM_MAIN.toString());
                webHomeFragment.setArguments(arguments);
                fragmentManager.beginTransaction().add(R.id.fly, webHomeFragment, "tag_webview").commitAllowingStateLoss();
                // No updateTabSelection call here, because this layout shows no tab bar.
                currentTab = FragmentsAvailable.WEBVIEW;
            }
        }

        @Override
        public void loadData()
        {
            if(deviceFragment == null)
            {
                deviceFragment = new DeviceFragment();
            }
            if(!deviceFragment.isAdded())
            {
                // The device fragment is added and hidden in one transaction, so the web page
                // stays in front.
                fragmentManager.beginTransaction().add(R.id.fly, deviceFragment, "tag_device").hide(deviceFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void showFragment(FragmentsAvailable which)
        {
            String tag = null;
            switch(which)
            {
                case WEBVIEW:
                    if(currentTab != FragmentsAvailable.WEBVIEW)
                    {
                        if(webHomeFragment == null)
                        {
                            webHomeFragment = new WebViewFragment();
                        }
                        tag = "tag_webview";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case SECOND:
                    if(currentTab != FragmentsAvailable.SECOND)
                    {
                        if(deviceFragment == null)
                        {
                            deviceFragment = new DeviceFragment();
                        }
                        tag = "tag_device";
                    }
                    else
                    {
                        return;
                    }
                    break;
                default:
                    return;
            }
            currentTab = which;
            hideAllFragments();
            // WEBVIEW has no case in updateTabSelection, so it only clears the selection.
            updateTabSelection(which);
            LogWriter.getInstance().debugWithTag("Main", "changeFragment tag -> " + tag);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment != null)
            {
                fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            }
            else
            {
                LogWriter.getInstance().errorWithTag("Main", "changeFragment empty with tag " + tag);
            }
        }

        public void hideAllFragments()
        {
            fragmentManager.beginTransaction().hide(webHomeFragment).hide(deviceFragment).commitAllowingStateLoss();
        }

        @Override
        public void onBackPressed()
        {
            // Back from the device page returns to the web page. On the web page the exit flow
            // starts only when handleBackPressed returns true; otherwise nothing more happens
            // here.
            if(currentTab == FragmentsAvailable.SECOND)
            {
                selectTab(FragmentsAvailable.WEBVIEW);
            }
            else if(currentTab == FragmentsAvailable.WEBVIEW && ((WebViewFragment) webHomeFragment).handleBackPressed())
            {
                exitOnSecondBack();
            }
        }
    }

    /**
     * Full layout: FIRST, the dialer, is the first page; SECOND shows a ContactToggleFragment,
     * THIRD an announcement web page, FOURTH MyFragment and HOME a home web page, with a labelled
     * home bar. The web pages' URLs come from preferences.
     */
    private class FullTabStrategy implements UiCallback
    {
        @Override
        public void initViews()
        {
            negativeBar.setVisibility(View.VISIBLE);
            homeWithoutTextBar.setVisibility(View.GONE);
            homeWithTextBar.setVisibility(View.VISIBLE);
            firstTab.setVisibility(View.VISIBLE);
            firstTabText.setText(R.string.dial);
            firstTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_dialer_selected));
            secondTab.setVisibility(View.VISIBLE);
            secondTabText.setText(getResources().getString(R.string.activity_contact_detail_title));
            secondIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_contact_selected));
            thirdTab.setVisibility(View.VISIBLE);
            thirdTabText.setText(R.string.announcement);
            thirdTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_device_selected));
            fourthTab.setVisibility(View.VISIBLE);
            fourthTabText.setText(R.string.my);
            fourthTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.selector_bar_icon_account_selected));
            // Shifts the popup up by the status bar height: with a 72px bar the offset is -72.
            popupYOffset = -StatusBarUtil.getStatusBarHeight(MainActivity.this);
        }

        @Override
        public void refreshData()
        {
            if(dialerFragment == null)
            {
                dialerFragment = new DialerFragment();
            }
            if(!dialerFragment.isAdded())
            {
                fragmentManager.beginTransaction().add(R.id.fly, dialerFragment, "tag_dialer").commitAllowingStateLoss();
                currentTab = FragmentsAvailable.FIRST;
                updateTabSelection(FragmentsAvailable.FIRST);
            }
            // Runs on every call, even when the dialer was already added, so this layout starts
            // with the bottom bar hidden; it relies on hideNavAnim being loaded beforehand in
            // initData.
            hideNagativeBar();
        }

        @Override
        public void loadData()
        {
            if(announceFragment == null)
            {
                announceFragment = new WebViewFragment();
            }
            if(myFragment == null)
            {
                myFragment = new MyFragment();
            }
            if(webHomeFragment == null)
            {
                webHomeFragment = new WebViewFragment();
            }
            if(contactFragment == null)
            {
                contactFragment = new ContactToggleFragment();
            }
            // All four must be absent before anything is added; the URLs are read at this point,
            // and a missing preference gives an empty string.
            if(!announceFragment.isAdded() && !myFragment.isAdded() && !webHomeFragment.isAdded() && !contactFragment.isAdded())
            {
                String announceUrl = Preferences.getString("announce_url", "");
                Bundle announceArguments = new Bundle();
                announceArguments.putString("EXTRA_WEB_URL", announceUrl);
                announceArguments.putString("EXTRA_WEB_FROM", WebViewFragment.FromType.FROM_MAIN.toString());
                // Both web pages are created with the progress indicator turned off.
                announceArguments.putBoolean("EXTRA_WEB_SHOW_PROGRESS", false);
                announceFragment.setArguments(announceArguments);

                String homeUrl = Preferences.getString("home_url", "");
                Bundle homeArguments = new Bundle();
                homeArguments.putString("EXTRA_WEB_URL", homeUrl);
                homeArguments.putString("EXTRA_WEB_FROM", WebViewFragment.FromType.FROM_MAIN.toString());
                homeArguments.putBoolean("EXTRA_WEB_SHOW_PROGRESS", false);
                webHomeFragment.setArguments(homeArguments);

                // In this layout "tag_home" names the web home page, so the HOME case finds
                // webHomeFragment.
                fragmentManager.beginTransaction().add(R.id.fly, announceFragment, "tag_announce")
                               .add(R.id.fly, myFragment, "tag_my")
                               .add(R.id.fly, webHomeFragment, "tag_home")
                               .add(R.id.fly, contactFragment, "tag_contact")
                               .hide(announceFragment).hide(myFragment)
                               .hide(webHomeFragment).hide(contactFragment)
                               .commitAllowingStateLoss();
            }
        }

        @Override
        public void showFragment(FragmentsAvailable which)
        {
            String tag = null;
            switch(which)
            {
                case HOME:
                    if(currentTab != FragmentsAvailable.HOME)
                    {
                        if(webHomeFragment == null)
                        {
                            webHomeFragment = new WebViewFragment();
                        }
                        tag = "tag_home";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case THIRD:
                    if(currentTab != FragmentsAvailable.THIRD)
                    {
                        if(announceFragment == null)
                        {
                            announceFragment = new WebViewFragment();
                        }
                        tag = "tag_announce";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case FOURTH:
                    if(currentTab != FragmentsAvailable.FOURTH)
                    {
                        if(myFragment == null)
                        {
                            myFragment = new MyFragment();
                        }
                        tag = "tag_my";
                    }
                    else
                    {
                        return;
                    }
                    break;
                case FIRST:
                    if(dialerFragment == null)
                    {
                        dialerFragment = new DialerFragment();
                    }
                    if(currentTab == FragmentsAvailable.FIRST)
                    {
                        ((DialerFragment) dialerFragment).toggleDialpad();
                        return;
                    }
                    else
                    {
                        tag = "tag_dialer";
                    }
                    break;
                case SECOND:
                    if(currentTab != FragmentsAvailable.SECOND)
                    {
                        if(contactFragment == null)
                        {
                            contactFragment = new ContactToggleFragment();
                        }
                        tag = "tag_contact";
                    }
                    else
                    {
                        return;
                    }
                    break;
                default:
                    break;
            }
            // Same sequence as the other layouts: record the tab, hide all, mark the tab, then
            // show whatever fragment is registered under the tag.
            currentTab = which;
            hideAllFragments();
            updateTabSelection(which);
            LogWriter.getInstance().debugWithTag("Main", "changeFragment tag -> " + tag);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment != null)
            {
                fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
            }
            else
            {
                LogWriter.getInstance().errorWithTag("Main", "changeFragment empty with tag " + tag);
            }
        }

        /**
         * Hides the five fragments this layout uses, dialer included.
         */
        public void hideAllFragments()
        {
            fragmentManager.beginTransaction().hide(announceFragment).hide(webHomeFragment).hide(myFragment)
                           .hide(dialerFragment).hide(contactFragment).commitAllowingStateLoss();
        }

        @Override
        public void onBackPressed()
        {
            // Any of the five tabs starts the double-press exit; a null currentTab does nothing.
            if(currentTab == FragmentsAvailable.HOME ||
                    currentTab == FragmentsAvailable.FIRST ||
                    currentTab == FragmentsAvailable.SECOND ||
                    currentTab == FragmentsAvailable.THIRD ||
                    currentTab == FragmentsAvailable.FOURTH)
            {
                exitOnSecondBack();
            }
        }
    }

    /**
     * 辅助监测网络变化状态.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            LogWriter.getInstance().infoBanner("NetworkChangeReceiver");
            // Waits 2000 ms on a Handler bound to the receiving thread's looper, then runs
            // initAppIfNeeded, so a network change can create the app or log in again.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    initAppIfNeeded();
                }
            }, 2000);
        }
    }

    /**
     * On API 24 and above it stands in for the connectivity receiver: each local "ACTION_TIMER"
     * broadcast runs initAppIfNeeded at once, with no delay.
     */
    private class JobReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            LogWriter.getInstance().debug("JobSchedulerReceiver");
            initAppIfNeeded();
        }
    }
}
