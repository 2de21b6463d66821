/*
 * Keeps two version strings in a private SharedPreferences file named APPVersion. init must run
 * first, because it both opens that file and hands APPConfig the context it needs.
 */
package com.sh.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored versions: the in-game version that the script last reported, and the content
 * version that the last hot update brought.
 */
public class APPVersion {
    public static APPVersion ins = new APPVersion();
    private SharedPreferences preferences;

    public void init(Context context) {
        // The application context is stored rather than the one passed in, so the static APPConfig
        // singleton never holds an Activity.
        APPConfig.ins.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("APPVersion", Context.MODE_PRIVATE);
    }

    public String getIngameVersion() {
        // An unset key reads as "". VersionTool compares the remote version against this.
        return preferences.getString("ingameVersion", "");
    }

    public void setIngameVersion(String version) {
        // apply writes to disk in the background, but the getter sees the new value at once.
        preferences.edit().putString("ingameVersion", version).apply();
    }

    public String getVersion() {
        return preferences.getString("version", "");
    }

    public void setVersion(String version) {
        preferences.edit().putString("version", version).apply();
    }

    public void clear() {
        // Removes both keys, so both getters then return "".
        preferences.edit().clear().apply();
    }
}
