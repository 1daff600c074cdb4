/*
 * Performs a periodic keep-alive check each time its broadcast arrives; LinphoneService schedules
 * that broadcast through AlarmManager on devices below Android 5.0. It rebroadcasts ACTION_TIMER
 * and restarts LinphoneService if it is not running. When the containPhone flag is set, it
 * reinitialises Linphone if Linphone is dead, or refreshes network and SIP state if Linphone is
 * alive but unregistered. UUWiFiJobService runs the same sequence on the JobScheduler path.
 */
package net.zaltatro.uuwifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.zaltatro.app.log.LogWriter;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.nuorui.R;
import net.zaltatro.uuwifi.AppUtils;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.service.LinphoneService;

public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //定时保活检查:服务是否运行、Linphone是否存活、sip是否注册
        LogWriter.getInstance().infoWithTag("Receiver", "*********** KeepAliveReceiver *************");
        // Sent on every tick before any check, so timer listeners still fire when the service has
        // to be restarted.
        IntentUtils.sendBroadcast("ACTION_TIMER");
        if(!AppUtil.isServiceRunning(LinphoneService.class.getName())){
            LogWriter.getInstance().infoWithTag("Receiver", "receiver check service is not running");
            //服务未运行时重新启动服务
            context.startService(new Intent(context, LinphoneService.class));
        }else{
            LogWriter.getInstance().infoWithTag("Receiver", "receiver check service is running");
        }

        if(context.getResources().getBoolean(R.bool.containPhone)){
            if(SipHelper.get().isLinphoneAlive()){
                LogWriter.getInstance().infoWithTag("Receiver", "receiver check linphone is alive");
                if(!AppUtils.isSipRegistered()){
                    LogWriter.getInstance().infoWithTag("Receiver", "receiver check sip is not register");
                    //sip未注册时更新网络状态并重新注册sip
                    SipHelper.get().updateNetAndSipState();
                }else{
                    LogWriter.getInstance().infoWithTag("Receiver", "receiver check sip is register");
                }
            }else{
                LogWriter.getInstance().infoWithTag("Receiver", "receiver check linphone is not alive");
                // Uses the application context, which outlives this onReceive call.
                SipHelper.get().initLinphone(AppUtil.getAppContext(), true);
            }
        }
    }
}
