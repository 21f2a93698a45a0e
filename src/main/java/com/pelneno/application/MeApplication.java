/*
 * Sets up process-wide state at startup: onCreate publishes this instance for getApplication,
 * initialises the ImageDisplay singleton, hands the application context to PayApplication, then
 * starts UnKillService.
 */
package com.pelneno.application;

import android.app.Application;
import android.content.Intent;

import com.pelneno.service.UnKillService;
import com.lyhtgh.pay.application.PayApplication;

import me.lxw.dtl.core.ImageDisplay;

public class MeApplication extends Application {
   

    /**
     * Null until onCreate assigns it, so getApplication returns null before then.
     */
    private static MeApplication application;
    private PayApplication payApplication ;

    public MeApplication() {
        // Built in the constructor, but given a context only later in onCreate.
        payApplication = new PayApplication();
    }

    public static MeApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        ImageDisplay.getInstance().init(getApplicationContext());
        payApplication.a(getApplicationContext());
        startService();
    }

    private void startService() {
		Intent startServiceIntent = new Intent(getApplicationContext(),
				UnKillService.class);
		startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startService(startServiceIntent);
	}
}
