// Stand-in for the BstSDK's callback to the game (the SDK is not rebuilt here).
package com.bstsdk.usrcck.units;

public interface GCallback {
    void sdk_init_success();

    void sdk_init_fail();

    void sdk_login_success(String uid);

    void sdk_login_fail(int code, String msg);

    void exit_app();

    void sdk_logout();

    void sdk_recharge_success(String msg);

    void relogin();

    void sdk_recharge_fail(int code, String msg);

    void close_sdk_rechargewindow();

    void hide_sdk_loginwindow();

    void show_sdk_webview_width(int viewType);

    void show_float_view(String order);

    void show_sdk_webview();

    void js_create_order_success_callback(String order);
}
