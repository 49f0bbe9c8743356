// Stand-in for the myTarget SDK's Cache: downloads a file once into the app's cache dir and gives its path.
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class Cache {

    private static final Cache INSTANCE = new Cache();

    private Cache() {
    }

    @NonNull
    public static Cache getInstance() {
        return INSTANCE;
    }

    @Nullable
    public synchronized String fetch(@NonNull String url, @NonNull Context context) {
        File dir = new File(context.getCacheDir(), "mytarget");
        File file = new File(dir, Integer.toHexString(url.hashCode()));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        dir.mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.log("Unable to cache " + url + ": " + e.getMessage());
            tmp.delete();
            return null;
        }
        return tmp.renameTo(file) ? file.getAbsolutePath() : null;
    }
}
