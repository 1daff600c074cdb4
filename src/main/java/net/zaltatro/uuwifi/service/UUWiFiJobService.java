/*
 * Runs the periodic keep-alive job that LinphoneService schedules on Android 5.0 and above,
 * repeating KeepAliveReceiver's checks. It rebroadcasts ACTION_TIMER and restarts LinphoneService
 * if it is down. With containPhone set, it reinitialises Linphone if Linphone is dead, or
 * refreshes network and SIP state when registration is lost.
 */
package net.zaltatro.uuwifi.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;

/**
 * 如果是false，系统假设这个方法返回时该任务已经执行完毕。
 * 如果是true，系统假定这个任务正要被执行
 * 反过来，系统会调用onStopJob来取消执行中的任务
 */
public class UUWiFiJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY only matters for command starts; the scheduler binds to a JobService and
        // calls onStartJob instead.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        IntentUtils.sendBroadcast("ACTION_TIMER");
        if(!AppUtil.isServiceRunning(LinphoneService.class.getName())){
            LogWriter.getInstance().infoWithTag("Service", "job check service is not running");
            //服务未运行时重新启动服务
            startService(new Intent(this, LinphoneService.class));
        }else{
            LogWriter.getInstance().infoWithTag("Service", "job check service is running");
        }

        if(getResources().getBoolean(R.bool.containPhone)){
            if(SipHelper.get().isLinphoneAlive()){
                LogWriter.getInstance().infoWithTag("Service", "job check linphone is alive");
                if(!AppUtils.isSipRegistered()){
                    LogWriter.getInstance().infoWithTag("Service", "job check sip is not register");
                    //sip未注册时更新网络状态并重新注册sip
                    SipHelper.get().updateNetAndSipState();
                }else{
                    LogWriter.getInstance().infoWithTag("Service", "job check sip is register");
                }
            }else{
                LogWriter.getInstance().infoWithTag("Service", "job check linphone is not alive");
                // Uses the application context, which outlives this job.
                SipHelper.get().initLinphone(AppUtil.getAppContext(), true);
            }
        }
        // All work is done synchronously, so false tells the scheduler the job is finished and
        // jobFinished need not be called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped job is not rescheduled; the periodic schedule still
        // triggers the next run.
        return false;
    }
}
