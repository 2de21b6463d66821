// Stand-in for the BstSDK (sign-in and billing are not rebuilt here). Sign-in succeeds only with
// the account a run sets; a recharge always answers unpaid. Every call is printed and kept in calls.
package com.bstsdk.usrcck;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bstsdk.usrcck.model.GameRoleData;
import com.bstsdk.usrcck.model.OrderInfo;
import com.bstsdk.usrcck.units.GCallback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BstSDKManager {
    private static final BstSDKManager instance = new BstSDKManager();
    /** The account the sign-in answers with; null makes it fail. */
    public static String account;
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public GCallback callback;

    public static BstSDKManager getInstance() {
        return instance;
    }

    private void log(String call) {
        System.out.println("SDK: " + call);
        calls.add(call);
    }

    public void init(Activity activity, GCallback callback) {
        log("init");
        this.callback = callback;
        callback.sdk_init_success();
        SdkShowLogin();
    }

    public void SdkShowLogin() {
        log("SdkShowLogin");
        if (account != null) {
            callback.sdk_login_success(account);
        } else {
            callback.sdk_login_fail(-1, "Login failed: no account");
        }
    }

    public void SdkChangeAccount() {
        log("SdkChangeAccount");
        callback.sdk_logout();
        SdkShowLogin();
    }

    public void SdkLogout() {
        log("SdkLogout");
        callback.sdk_logout();
    }

    public void SdkUploadGameRoleInfo(GameRoleData data) {
        log("SdkUploadGameRoleInfo " + data);
    }

    public void SdkShowRecharge(GameRoleData data, OrderInfo order, String timestamp, String sign) {
        log("SdkShowRecharge " + data + " " + order + " " + timestamp + " " + sign);
        callback.sdk_recharge_fail(-1, "unpaid");
    }

    /** The SDK's exit prompt, answered yes. */
    public void onBackPressed() {
        log("onBackPressed");
        callback.exit_app();
    }

    public void screenshot() { log("screenshot"); }
    public void onAppCreate(Application app) { log("onAppCreate"); }
    public void attachBaseContext(Application app, Context base) { log("attachBaseContext"); }
    public void onConfigurationChanged(Application app, Configuration config) { log("onConfigurationChanged"); }
    public void onTerminate(Application app) { log("onTerminate"); }
    public void onTrimMemory(Application app, int level) { log("onTrimMemory " + level); }
    public void onLowMemory(Application app) { log("onLowMemory"); }
    public void onStart() { log("onStart"); }
    public void onResume() { log("onResume"); }
    public void onPause() { log("onPause"); }
    public void onStop() { log("onStop"); }
    public void onRestart() { log("onRestart"); }
    public void onDestroy() { log("onDestroy"); }
    public void onNewIntent(Intent intent) { log("onNewIntent"); }
    public void onActivityConfigurationChanged(Configuration config) { log("onActivityConfigurationChanged"); }
    public void onWindowFocusChanged(boolean hasFocus) { log("onWindowFocusChanged " + hasFocus); }
    public void onSaveInstanceState(Bundle outState) { log("onSaveInstanceState"); }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }
}
