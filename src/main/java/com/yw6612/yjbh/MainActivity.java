/*
 * A landscape, full-screen activity that shows a tappable login background, creates the Egret
 * runtime and hands the rest of startup to SDKUtil, whose login callback loads the game into that
 * runtime. Safe-area margins are gathered by getCutoutInfor and later sent to the game, together
 * with landscape orientation changes, through the interface registered in setExternalInterfaces.
 * The lifecycle and system callbacks run the superclass first and then forward to SDKUtil. Resume
 * and pause also drive the runtime and the orientation listener.
 */
package com.yw6612.yjbh;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.MessageDialog;

import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Background view of the launcher layout; a tap on it opens the SDK login.
     */
    private RelativeLayout btnLogin;
    public final  String TAG = "MainActivity";
    public EgretNativeAndroid nativeAndroid;
    public OrientationEventListener myOrientation;
    //安全边框
    public int screenTopMargin = 0;
    /**
     * Safe-area insets in pixels, all 0 until getCutoutInfor or its insets listener fills them;
     * the top one is public because SDKUtil puts it into the game URL.
     */
    private int screenBottomMargin =0;
    private int screenleftMargin = 0;
    private int screenrightMargin = 0; //凹槽右边

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Screen stays on and orientation is forced to landscape before any layout is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Content is laid out behind the status and navigation bars and both are hidden; IMMERSIVE
        // lets the user swipe them back temporarily.
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//全屏
            | View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
        showLoginBg();
        //tools util
        APPVersion.ins.init(this);
        MessageDialog.ins.init(getApplicationContext());

        // The runtime exists from here but loads nothing until SDKUtil's login callback calls
        // initialize.
        nativeAndroid = new EgretNativeAndroid(this);
        // Without OpenGL ES 2.0 startup stops here, so SDKUtil never receives this activity and
        // its SDK is never initialized.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 60;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        nativeAndroid.config.preloadPath = APPConfig.ins.getAPP_preloadPath();

        // The activity is stored before SDKUtil.onCreate, which uses it for SDK init.
        SDKUtil.appActivity = this;
        SDKUtil.onCreate(savedInstanceState);
    }

    public void showLoginBg()
    {
        setContentView(R.layout.activity_launcher);
        btnLogin = findViewById(R.id.bg);
        btnLogin.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bg)
        {
            SDKUtil.sdkShowLogin();
        }
    }
    /**
     * On API 28+ the margins arrive later from an insets listener and change only when the cutout
     * reports at least one bounding rect; otherwise they keep their current values. Older versions
     * use the status bar height for the top, 0 for the bottom, and leave left and right untouched.
     */
    public void getCutoutInfor(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    if (windowInsets == null)
                        return windowInsets;
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout == null) {
                        Log.e("notch","无刘海");
                    } else {
                        //会返回一个凹槽区域List集合
                        List<Rect> rects = displayCutout.getBoundingRects();
                        if (rects != null && rects.size() > 0) {
                            Log.e(" ","该手机有刘海");
                            screenleftMargin = displayCutout.getSafeInsetLeft();
                            screenBottomMargin = displayCutout.getSafeInsetBottom();
                            screenTopMargin = displayCutout.getSafeInsetTop();
                            screenrightMargin = displayCutout.getSafeInsetRight();
                        }
                    }

                    // Insets are returned unchanged so normal dispatch to the views continues.
                    return windowInsets;
                }
            });

        } else {
            //其他 安卓版本
            screenTopMargin = getStatusBarHeight(getResources());
            screenBottomMargin = 0;
        }
    }


    public void setExternalInterfaces() {
        // The message is ignored; the reply is ResSafeInsetTop as "top:bottom:left:right:". Only
        // left is scaled, by 1136 over the real display width, multiplying before the integer
        // division: left 90 on a 2272-pixel-wide display gives 90*1136/2272 = 45, so top 80,
        // bottom 0, right 0 yield "80:0:45:0:".
        nativeAndroid.setExternalInterface("ReqGetUserName",new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(point);
                Log.e("进入游戏,刘海高：",""+ screenleftMargin * 1136 /point.x);

                String safeInsets = screenTopMargin + ":" + screenBottomMargin + ":" + screenleftMargin * 1136 /point.x + ":" + screenrightMargin + ":";
                nativeAndroid.callExternalInterface("ResSafeInsetTop",safeInsets);
                //监听手机横竖屏
                if(myOrientation == null) {
                    myOrientation = new OrientationEventListener(MainActivity.this) {
                        @Override
                        public void onOrientationChanged(int rotation) {
                            if (rotation == ORIENTATION_UNKNOWN)
                                return;
                            // Bounds are exclusive, so only readings 81 to 99 send 90 and 261 to
                            // 279 send 270; readings such as 0, 100 or 180 send nothing.
                            if (rotation > 350 || rotation < 10) {
                                //竖屏0
                            } else if (rotation > 80 && rotation < 100) {
                                //正向横屏90
                                nativeAndroid.callExternalInterface("ResOrientationChange",90 + "");
                            } else if (rotation > 170 && rotation < 190) {
                                //反向竖屏180
                            } else if (rotation > 260 && rotation < 280) {
                                //反向横屏270
                                nativeAndroid.callExternalInterface("ResOrientationChange",270 + "");
                            }
                        }
                    };
                    myOrientation.enable();
                }
            }
        });

    }

    public static int getStatusBarHeight(Resources resources) {
        // getIdentifier returns 0 when the resource is absent, and getDimensionPixelSize then
        // throws Resources.NotFoundException.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SDKUtil.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses go to the SDK; returning false without calling super reports the key as
        // not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            SDKUtil.onBackPressed();
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // nativeAndroid is set here even when onCreate returned early, because it is created
        // before the OpenGL check.
        nativeAndroid.resume();
        if (myOrientation != null) myOrientation.enable();
        SDKUtil.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        SDKUtil.onStart();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtil.onRestart();
    }
    @Override
    protected void onPause() {
        super.onPause();
        nativeAndroid.pause();
        // Mirrors onResume, so no orientation messages go to the game while the activity is
        // paused.
        if (myOrientation != null) myOrientation.disable();
        SDKUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKUtil.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKUtil.onSaveInstanceState(outState);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtil.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKUtil.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtil.onWindowFocusChanged(hasFocus);
    }
}
