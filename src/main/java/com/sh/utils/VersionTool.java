/*
 * Handles a remote content version reported by the game. If it equals the stored version, the
 * answer is sent at once. Otherwise the zip is downloaded on OkHttp's own thread, unpacked over
 * the preload folder, the version is stored, and then the answer is sent. Each handled path ends
 * by sending ResVersionFinish with either the version or the error's text. The preload folder and
 * stored versions are the same ones APPConfig and APPVersion read, so clearAllVersion returns the
 * app to its APK content.
 */
package com.sh.utils;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * Hot update: brings a content version's package (updateUrl + version + ".zip") into the preload
 * folder, and keeps the stored versions.
 */
public class VersionTool {
    public static VersionTool ins = new VersionTool();
    /**
     * One client serves every download, so its connection pool and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    public void handleRemoteVersion(final String version) {
        // A matching stored version skips the network and answers synchronously; for example,
        // stored "2" and remote "2" send "ResVersionFinish 2" before the method returns.
        if (version.equals(APPVersion.ins.getVersion())) {
            MessageManager.ins.sendMsg("ResVersionFinish", version);
            return;
        }
        Request request = new Request.Builder()
                .url(APPConfig.ins.getString("updateUrl") + version + ".zip")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A connection failure sends the exception's text in place of a version.
                MessageManager.ins.sendMsg("ResVersionFinish", e.toString());
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // A failed download or unpack stores no version, and the game still goes on.
                try (Response res = response) {
                    if (!res.isSuccessful()) {
                        // A non-2xx status is turned into an IOException so that it takes the same
                        // reporting path as an unpack failure.
                        throw new IOException("HTTP " + res.code() + " for " + call.request().url());
                    }
                    // The body is unpacked as it streams in, with no temporary file. Entries
                    // overwrite files of the same name; other files already in the folder are
                    // kept.
                    unzip(res.body().byteStream(), new File(APPConfig.ins.getAPP_preloadPath()));
                    // The version is stored only after unzip returns, so a download that fails
                    // partway is retried on the next report.
                    APPVersion.ins.setVersion(version);
                    MessageManager.ins.sendMsg("ResVersionFinish", version);
                } catch (IOException e) {
                    MessageManager.ins.sendMsg("ResVersionFinish", e.toString());
                }
            }
        });
    }

    private void unzip(InputStream in, File folder) throws IOException {
        // One 8 KB buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // Entry names may hold subfolders; "a/b.txt" becomes preload/a/b.txt.
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created here because a zip may list a file without a separate
                // directory entry for its folder.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file only.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    /** Stores the in-game version, which the next engine URL carries. */
    public void handleInGameVerion(String version) {
        APPVersion.ins.setIngameVersion(version);
    }

    /** Deletes what the preload folder holds and both stored versions. */
    public void clearAllVersion() {
        // Deletes only the folder's contents, so the preload folder itself stays for later
        // updates.
        deleteContents(new File(APPConfig.ins.getAPP_preloadPath()));
        APPVersion.ins.clear();
    }

    private void deleteContents(File folder) {
        // listFiles gives null for a plain file or a missing folder, which ends the recursion.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Depth-first: a folder's children go first, because File.delete cannot remove a
                // folder that is not empty.
                deleteContents(file);
                file.delete();
            }
        }
    }
}
