/*
 * Lazily created singleton for startup navigation: navigate launches a ZXing barcode scan under
 * the given request code, and start opens the device factory screen.
 */
package net.zaltatro.uuwifi;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;

import net.zaltatro.uuwifi.ui.device.DeviceFactoryActivity;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;

public class SplashNavigator
{
    private static SplashNavigator instance = null;

    private SplashNavigator()
    {

    }

    public static SplashNavigator get()
    {
        synchronized(SplashNavigator.class)
        {
            if (instance == null)
            {
                instance = new SplashNavigator();
            }
            return instance;
        }
    }

    public void prepare()
    {
    }

    public void showSplash(SplashActivity instance)
    {
    }

    public void navigate(Activity activity,int requestCode)
    {
        // The scan result comes back to this activity's onActivityResult under requestCode, where
        // IntentIntegrator.parseActivityResult can read it.
        new IntentIntegrator(activity).setRequestCode(requestCode).initiateScan();
    }

    /**
     * Factory builds go straight to the factory self-test screen.
     */
    public void start(Activity activity)
    {
        activity.startActivity(new Intent(activity, DeviceFactoryActivity.class));
    }

}
