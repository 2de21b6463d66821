/*
 * Hooks the Bst SDK into the application lifecycle: each overridden callback runs the superclass
 * version first and then forwards the same event and arguments to the BstSDKManager singleton.
 */
package com.yw6612.yjbh;

import android.content.Context;
import android.content.res.Configuration;

import com.bstsdk.usrcck.BstApp;
import com.bstsdk.usrcck.BstSDKManager;

public class App extends BstApp {
    @Override
    public void onCreate() {
        super.onCreate();
        BstSDKManager.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BstSDKManager.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        BstSDKManager.getInstance().onTerminate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        BstSDKManager.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        BstSDKManager.getInstance().onTrimMemory(this, level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BstSDKManager.getInstance().onLowMemory(this);
    }
}
