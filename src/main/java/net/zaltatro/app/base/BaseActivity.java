/*
 * An abstract base activity that adds itself to the application's activity list when created and
 * removes itself when destroyed. During onCreate it calls the subclass hooks in a fixed order.
 * While in the foreground it binds the shared loading and tip dialogs to itself. Every touch goes
 * to a gesture detector, which turns long horizontal flings into onLeftFling or onRightFling
 * calls; the same touch also asks to hide the soft keyboard when a focused view is attached to a
 * window.
 */
package net.zaltatro.app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.DisplayUtil;
import net.zaltatro.app.util.LoadingDialog;
import net.zaltatro.app.util.StatusMessageUtil;
import net.zaltatro.app.util.TipDialog;

/**
 * @description: Activity抽象类
 */

public abstract class BaseActivity extends AppCompatActivity implements TipDialog.DialogListener {
    /**
     * Created during onCreate, after initData; onTouchEvent passes every touch to it.
     */
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered before any subclass hook runs, so
        // BaseApplication.getTopActivity already returns this activity inside initParams, initView
        // and initData.
        BaseApplication.pushActivity(this);
        // The hooks run in this order: params, view, data, gesture detector, listeners.
        // initListener comes last so subclasses can attach listeners to views built in initView
        // and to data loaded in initData.
        initParams(savedInstanceState);
        initView();
        initData(savedInstanceState);
        initGestureDetector();
        initListener();
    }

    /**
     * 初始化变量方法
     *
     * @param savedInstanceState Bundle
     * @see #onCreate(Bundle)
     */
    protected abstract void initParams(Bundle savedInstanceState);

    /**
     * 初始化数据
     *
     * @param savedInstanceState Bundle
     * @see #onCreate(Bundle)
     */
    protected abstract void initData(Bundle savedInstanceState);

    /**
     * 初始化界面
     *
     * @see #onCreate(Bundle)
     */
    protected abstract void initView();

    /**
     * 初始化监听器
     *
     * @see #onCreate(Bundle)
     */
    protected abstract void initListener();

    @Override
    protected void onResume() {
        super.onResume();
        // Both dialogs are singletons. Binding them on each onResume ties them to whichever
        // activity came to the front most recently, and this activity becomes the tip dialog's
        // button listener. The release calls in onPause pair with these calls.
        LoadingDialog.getInstance().init(this);
        TipDialog.getInstance().init(this);
        TipDialog.getInstance().setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoadingDialog.getInstance().release();
        TipDialog.getInstance().release();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The default button handlers only log; subclasses override them to react to the tip dialog.
     * The position argument is passed through unchanged.
     */
    @Override
    public void onPositiveClick(int position) {
        Log.d("BaseActivity", "dialog positive btn click");
    }

    @Override
    public void onNegativeClick(int position) {
        Log.d("BaseActivity", "dialog negative btn click");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // The orientation is logged only when AppUtil reports debug mode; StatusMessageUtil turns
        // the constant into a readable name.
        if (AppUtil.isDebug()) {
            Log.d("BaseActivity", getClass().getName() + "requested orientation -> " + StatusMessageUtil.getOrientationName(requestedOrientation));
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (AppUtil.isDebug()) {
            Log.d("BaseActivity", getClass().getName() + " configuration changed -> " + newConfig.toString());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    //region 屏幕手势事件监听器
    private void initGestureDetector() {
        // Only onFling does any work. Every other callback returns false or does nothing.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
                // A fling counts only when its horizontal speed is above 200 px/s. Its distance is
                // then checked: finger travel of more than 100dp to the right with under 50dp
                // vertical drift calls onLeftFling, and the same travel to the left calls
                // onRightFling. For example, dx=+120dp with dy=30dp calls onLeftFling, dx=-120dp
                // calls onRightFling, and dx=80dp calls neither. The method returns true for every
                // fling.
                if (Math.abs(velocityX) > 200 && motionEvent1 != null && motionEvent2 != null) {
                    float distanceX = motionEvent2.getX() - motionEvent1.getX();
                    float distanceY = motionEvent2.getY() - motionEvent1.getY();
                    if (distanceX > DisplayUtil.dpToPx(100) && Math.abs(distanceY) < DisplayUtil.dpToPx(50)) {
                        onLeftFling();
                    } else if (distanceX < -DisplayUtil.dpToPx(100) && Math.abs(distanceY) < DisplayUtil.dpToPx(50)) {
                        onRightFling();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // When a focused view has a window token, the method returns the result of the
        // keyboard-hide request, so super.onTouchEvent is skipped for that touch.
        gestureDetector.onTouchEvent(motionEvent);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * 左滑事件
     */
    protected void onLeftFling() {
        Log.d("BaseActivity", "on left fling");
    }

    /**
     * 右滑事件
     */
    protected void onRightFling() {
        Log.d("BaseActivity", "on right fling");
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity leaves the application's list only after super.onDestroy has run; System.gc
        // only requests a collection.
        BaseApplication.popActivity(this);
        System.gc();
    }
}
