/*
 * Gives a per-installation identifier that stays stable across launches. On the first call the
 * Android ID is written to a file named INSTALLATION in the app's private files directory, and the
 * file's contents are then read back and cached in a static field. The method is synchronized, so
 * concurrent first calls cannot both create the file.
 */
package com.torvovel.lwp.timeofday.util;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

public final class InstallationId {
    private static String cachedId = null;

    public synchronized static String getInstallationId(Context context) {
        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // An existing file wins, so its stored contents stay the id even if the Android ID
                // later differs.
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    try {
                        out.write(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes());
                    } finally {
                        out.close();
                    }
                }
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                try {
                    f.readFully(bytes);
                } finally {
                    f.close();
                }
                // Bytes are converted with the platform default charset both ways; an empty file
                // yields an empty string, which ServerApi checks before sending.
                cachedId = new String(bytes);
            } catch (Exception e) {
                // Any failure, including one while writing, is rethrown unchecked and leaves
                // cachedId null, so the next call tries again.
                throw new RuntimeException(e);
            }
        }
        return cachedId;
    }
}
