package com.velderen.app;

import android.content.Context;

import c.q.b_2;

import com.onesignal.OneSignal;

import app.notification.NotificationOpenedHandler;

public class CBKApplication extends b_2 {

    public static Context appContext;


    @Override
    protected void attachBaseContext(Context base) {
        c.q.a.k(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.karumi.dexter.b_2.c(this.getApplicationContext());
        appContext = getApplicationContext();
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.B1(new NotificationOpenedHandler(this));

    }
}
