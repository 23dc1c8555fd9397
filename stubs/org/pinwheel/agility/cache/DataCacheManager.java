// Replacement for org.pinwheel.agility (unavailable): a persistent key to Serializable object store.
package org.pinwheel.agility.cache;

import android.content.Context;
import android.util.Log;

import org.pinwheel.agility.util.DigestUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Each object is serialized to its own file under the app's cache directory, named by the MD5 of
 * its key, so entries survive restarts. Every read returns a fresh copy.
 */
public final class DataCacheManager {

    private static final String TAG = "DataCacheManager";
    private static DataCacheManager instance;

    private final File dir;

    private DataCacheManager(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "data_cache");
    }

    public static synchronized DataCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataCacheManager(context);
        }
        return instance;
    }

    /**
     * @return the stored object, or null when missing or unreadable
     */
    public synchronized Object getObject(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "unreadable entry " + key, e);
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Stores the object (it must be Serializable); null removes the entry.
     */
    public synchronized void setObject(String key, Object object) {
        File file = fileOf(key);
        if (object == null) {
            file.delete();
            return;
        }
        dir.mkdirs();
        File tmp = new File(dir, file.getName() + ".tmp");
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            out.writeObject(object);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot store " + key, e);
            tmp.delete();
        } finally {
            close(out);
        }
    }

    public synchronized void clearAllCache() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileOf(String key) {
        return new File(dir, DigestUtils.md5(String.valueOf(key)));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
