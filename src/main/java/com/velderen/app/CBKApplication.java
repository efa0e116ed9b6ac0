/*
 * Application entry point: installs multidex before the base context is attached, then on creation
 * keeps the application context in a static field and sets up the permission library and the
 * OneSignal push client with a handler for opened notifications.
 */
package com.velderen.app;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.karumi.dexter.Dexter;
import com.onesignal.OneSignal;

import app.notification.NotificationOpenedHandler;

public class CBKApplication extends MultiDexApplication {

    public static Context appContext;


    @Override
    protected void attachBaseContext(Context base) {
        // This runs before super.attachBaseContext so classes in secondary dex files can be loaded
        // from the start.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Dexter.withContext(this.getApplicationContext());
        appContext = getApplicationContext();
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(this));

    }
}
