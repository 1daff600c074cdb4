/*
 * A process-wide singleton that measures device-wide network throughput by reading the total
 * received and sent byte counters every two seconds on the main thread. startMeasure records the
 * starting counts and posts SpeedTask. SpeedTask turns the change in each counter into KB per
 * second, stores the new counts, schedules itself again and sends a broadcast. getSpeed returns
 * the latest combined rate, and stopMeasure cancels the pending run.
 */
package net.zaltatro.app.io;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;

/**
 * 流量监测
 */

public class TrafficMonitor {
    public static final String TAG = TrafficMonitor.class.getSimpleName();
    /**
     * Created lazily under the class lock the first time getInstance is called.
     */
    private static TrafficMonitor instance = null;
    private Runnable measureTask = null;
    private Handler mHandler = null;
    private long rxSpeed = 0;
    private long txSpeed = 0;
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;

    private TrafficMonitor() {
    }

    public static TrafficMonitor getInstance() {
        synchronized (TrafficMonitor.class) {
            if (instance == null) {
                instance = new TrafficMonitor();
            }
        }
        return instance;
    }

    /**
     * 获取总的接受字节数，包含Mobile和WiFi等
     *
     * @return receivedBytes
     */
    public long getTotalRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    public long getTotalTxBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    public void startMeasure() {
        Log.i(TAG, " start measure speed ");
        lastRxBytes = getTotalRxBytes();
        lastTxBytes = getTotalTxBytes();
        // The handler uses the main looper, so SpeedTask runs, and updates these fields, on the
        // main thread.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (measureTask == null) {
            measureTask = new SpeedTask();
        }
        // Removing before posting means repeated startMeasure calls keep a single chain of runs.
        // The first run happens right away, so it covers almost no time and reports close to 0.
        mHandler.removeCallbacks(measureTask);
        mHandler.post(measureTask);
    }

    public void stopMeasure() {
        Log.i(TAG, " stop measure speed ");
        if (mHandler != null && measureTask != null) {
            mHandler.removeCallbacks(measureTask);
        } else {
            Log.e(TAG, "stop measure speed handler or runnable is empty");
        }
    }

    /**
     * The sum of the last received and sent rates in KB/s; it is 0 before the first run.
     */
    public int getSpeed() {
        return (int) (txSpeed + rxSpeed);
    }

    private class SpeedTask implements Runnable {
        @Override
        public void run() {
            long total_rx_kb = getTotalRxBytes();
            long total_tx_kb = getTotalTxBytes();
            // The change is divided by 1024 to get KB and by 2 because runs are 2000 ms apart;
            // integer division truncates. For example, 512000 more bytes gives 500 KB, then 250
            // KB/s.
            rxSpeed = ((total_rx_kb - lastRxBytes) / 1024) / 2; // 平均每秒KB数
            txSpeed = ((total_tx_kb - lastTxBytes) / 1024) / 2;
            if (AppUtil.isDebug()) {
                Log.d(TAG, "rx speed: " + rxSpeed + ", tx speed: " + txSpeed);
            }
            lastRxBytes = total_rx_kb;
            lastTxBytes = total_tx_kb;
            // The task schedules itself again on every run; stopMeasure's removeCallbacks ends the
            // chain.
            mHandler.postDelayed(this, 2000);
            IntentUtils.sendBroadcast("ACTION_TRAFFIC_TIMER");
        }
    }
}
