/*
 * Logs to logcat at info level under the tag GameTool, prefixing each message with its numeric
 * level in brackets; for example, level 0 and "hi" give "[0] hi".
 */
package com.sh.utils;

import android.util.Log;

import com.sh.data.APPConfig;

import java.io.File;
import java.util.Arrays;

public class GameTool {
    public static GameTool ins = new GameTool();
    public final String TAG = "GameTool";

    public void Log(String msg, int level) {
        Log.i(TAG, "[" + level + "] " + msg);
    }

    /** Debug aid: logs the app's files folder and the preload folder with what it holds. */
    public void printNativePath() {
        File preload = new File(APPConfig.ins.getAPP_preloadPath());
        // File drops the preload path's trailing slash, so getParent is the app's files folder.
        Log("filesDir: " + preload.getParent(), 0);
        // list() gives null when the folder is missing, and Arrays.toString prints that as "null".
        Log("preloadPath: " + preload + " " + Arrays.toString(preload.list()), 0);
    }
}
