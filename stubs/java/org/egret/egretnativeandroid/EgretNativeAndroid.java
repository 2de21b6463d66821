// Stand-in for the Egret native engine (not rebuilt here): it keeps the URL and the game script's
// interfaces, shows an empty root view, and lets a run play the absent game script (fromScript).
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** Each message sent to the game script, in order, as "NAME MESSAGE". */
    public final List<String> sent = new CopyOnWriteArrayList<>();
    public String url;
    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        System.out.println("engine: initialize " + url);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return false;
        }
        this.url = url;
        rootLayout = new FrameLayout(activity);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface iface) {
        interfaces.put(name, iface);
    }

    /**
     * Only logs and records the message in this stub, whereas the Egret engine hands it to the
     * callback the game script registered under that name.
     */
    public void callExternalInterface(String name, String message) {
        System.out.println("to script: " + name + " " + message);
        sent.add(name + " " + message);
    }

    /** Plays the game script: hands the message to the interface registered under the name. */
    public void fromScript(String name, String message) {
        INativePlayer.INativeInterface iface = interfaces.get(name);
        if (iface != null) {
            iface.callback(message);
        }
    }

    /**
     * Empty here, as is pause; the Egret engine resumes and pauses its game runtime.
     */
    public void resume() {
    }

    public void pause() {
    }
}
