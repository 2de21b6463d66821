/*
 * Runs the app as a single long test. It configures the device and the optional account and
 * settings, launches MainActivity, and replays the script one line at a time. After each line it
 * lets the main looper and pending HTTP calls finish, then prints the observable state. show keeps
 * what it last printed, so each new toast, clipboard change and started activity appears once.
 */
package com.yw6612.yjbh;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bstsdk.usrcck.BstSDKManager;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (mvn -B test-compile exec:exec; the plain test run skips it): the app under Robolectric
 * on a device with GL ES 2.0. -Daccount signs the player in, -Dsettings is copied into the preload
 * folder as config.json, and -Dscript plays the game script, a line each: "ID MESSAGE", TAP on the
 * launcher background, or BACK. It prints the screen, toasts, the clipboard and started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * How many toasts have been printed so far; only a count above this prints the latest one.
     */
    private int toasts;
    /**
     * The last clip printed, compared by reference.
     */
    private ClipData clip;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 reports GL ES 2.0, which the activity requires before it starts the SDK.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // With no account property, none is set here, so sign-in may fail and the launcher stays.
        if (!System.getProperty("account", "").isEmpty()) {
            BstSDKManager.account = System.getProperty("account");
        }
        if (!System.getProperty("settings", "").isEmpty()) {
            // init first, so APPConfig has the context the preload path needs.
            APPVersion.ins.init(app);
            File preload = new File(APPConfig.ins.getAPP_preloadPath());
            preload.mkdirs();
            Files.copy(Paths.get(System.getProperty("settings")), new File(preload, "config.json").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity);
        if (System.getProperty("script", "").isEmpty()) {
            // Without a script, only the initial state is printed.
            return;
        }
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            System.out.println("script: " + line);
            if (line.equals("TAP")) {
                View bg = activity.findViewById(R.id.bg);
                // Once the engine view has replaced the launcher, bg is gone and TAP does nothing.
                if (bg != null) {
                    bg.performClick();
                }
            } else if (line.equals("BACK")) {
                // A back key sent as a real event goes through the activity's key handling.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (!line.isEmpty()) {
                // Splits at the first space only, so the message may hold spaces: "1011 hello
                // world" gives id 1011 and message "hello world", and "1025" alone gives an empty
                // message.
                String[] parts = line.split(" ", 2);
                activity.nativeAndroid.fromScript(parts[0], parts.length > 1 ? parts[1] : "");
            }
            // Lets the app's background work (OkHttp calls) finish.
            do {
                // Idling runs work posted to the main thread, including callbacks from finished
                // downloads.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            } while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http")));
            show(activity);
        }
    }

    private void show(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // A bg view still present means the launcher is showing.
        System.out.println("screen: " + (activity.findViewById(R.id.bg) != null ? "launcher" : "engine view"));
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.getPrimaryClip() != clip) {
            clip = clipboard.getPrimaryClip();
            System.out.println("clipboard: " + clip.getItemAt(0).getText());
        }
        // Each call takes the next started intent off the queue, so each one is printed once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started);
        }
    }
}
