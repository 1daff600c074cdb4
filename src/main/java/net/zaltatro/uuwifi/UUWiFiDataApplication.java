/*
 * Application subclass that, at process start, sets the base application's options, builds file
 * logging and initialises xUtils. It also keeps two device ids in static fields for the whole
 * process.
 */
package net.zaltatro.uuwifi;

import net.zaltatro.app.base.BaseApplication;
import net.zaltatro.app.log.LogWriter;

import org.xutils.x;

public class UUWiFiDataApplication extends BaseApplication
{

    /**
     * Not persisted here, so both ids start empty in each new process until a setter runs again.
     */
    private static String deviceId = "";

    private static String boundDeviceId = "";

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.setDebug(false);
        this.setAppRootDir("");
        new LogWriter.Builder()
                .setFileLevel(LogWriter.LogLevel.DEBUG)
                .setRemoteLevel(LogWriter.LogLevel.NONE)
                .setKeepDays(1)
                .setDebugEnabled(true)
                .build();
        x.Ext.init(this);
    }

    public static String getBoundDeviceId()
    {
        return boundDeviceId;
    }

    public static void setBoundDeviceId(String boundDeviceId)
    {
        UUWiFiDataApplication.boundDeviceId = boundDeviceId;
    }

    public static String getStoredDeviceId()
    {
        return deviceId;
    }

    public static void setDeviceId(String deviceId)
    {
        UUWiFiDataApplication.deviceId = deviceId;
    }
}
