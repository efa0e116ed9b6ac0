package com.velderen.app;

import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

/**
 * Robolectric's application for the tests (found by its name): attaches Firebase's init
 * provider, which Robolectric does not run from the manifest, before the app starts.
 */
public class TestCBKApplication extends CBKApplication {

    @Override
    public void onCreate() {
        // Drops Firebase apps left by an earlier test in the same JVM, so the provider can set up
        // the default app again.
        FirebaseApp.clearInstancesForTest();
        ProviderInfo info = new ProviderInfo();
        // attachInfo runs the provider's setup, so this must happen before super.onCreate.
        info.authority = getPackageName() + ".firebaseinitprovider";
        new FirebaseInitProvider().attachInfo(this, info);
        super.onCreate();
    }
}
