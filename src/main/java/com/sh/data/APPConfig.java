/*
 * Loads the app's JSON settings on demand with no caching: every getter re-reads and re-parses a
 * config.json file. The file is taken from the preload folder when it exists and parses, and from
 * the APK assets otherwise. Keys missing from whichever object is chosen read as 0 or the empty
 * string, through optInt and optString. Every call needs context, so APPVersion.ins.init must run
 * before any getter.
 */
package com.sh.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;
import okio.Okio;

/**
 * The app's settings. The base set is config.json in the APK's assets; the current set is the
 * config.json that a hot update brought into the preload folder, else the base set.
 */
public class APPConfig {
    public static APPConfig ins = new APPConfig();
    // Set through APPVersion.ins.init.
    Context context;

    private JSONObject read(InputStream in) throws IOException, JSONException {
        // The whole stream is read as one UTF-8 string and parsed as a single JSON object;
        // try-with-resources closes the source, and the stream with it, even when parsing throws.
        try (BufferedSource source = Okio.buffer(Okio.source(in))) {
            return new JSONObject(source.readUtf8());
        }
    }

    private JSONObject getBase() {
        try {
            return read(context.getAssets().open("config.json"));
        } catch (IOException | JSONException e) {
            // A missing asset or bad JSON gives an empty object, so every base lookup then reads 0
            // or "".
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private JSONObject getCurrent() {
        File file = new File(getAPP_preloadPath(), "config.json");
        try {
            // A preload file that is absent, unreadable or not valid JSON falls back to the asset
            // copy, so one broken hot update never leaves the app without settings.
            return file.exists() ? read(new FileInputStream(file)) : getBase();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return getBase();
        }
    }

    public int getIntByBase(String key) {
        // Always reads the asset copy, ignoring any hot-updated file; getIsNeedLoadNewAPP compares
        // against it.
        return getBase().optInt(key);
    }

    public int getInt(String key) {
        return getCurrent().optInt(key);
    }

    public String getString(String key) {
        return getCurrent().optString(key);
    }

    /** True when the current content needs a newer app than this one. */
    public boolean getIsNeedLoadNewAPP() {
        // For example, preload baseVersion 2 against asset baseVersion 1 gives true. A key absent
        // on both sides compares 0 with 0 and gives false.
        return getInt("baseVersion") > getIntByBase("baseVersion");
    }

    public String getAPP_gameUrl() {
        return getString("gameUrl");
    }

    /** The engine's preload folder, where hot updates are unpacked. */
    public String getAPP_preloadPath() {
        // The trailing slash lets callers append file names by plain string concatenation.
        return new File(context.getFilesDir(), "preload").getPath() + "/";
    }
}
