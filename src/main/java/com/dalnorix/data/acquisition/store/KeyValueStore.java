package com.dalnorix.data.acquisition.store;

import android.content.Context;

import com.dalnorix.data.acquisition.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable values kept one file per key under the app's files dir, so they outlive the process.
 * Every get reads the file again and so returns a new copy.
 */
public class KeyValueStore {
    private static KeyValueStore instance;
    private final File dir;

    private KeyValueStore(Context context) {
        dir = new File(context.getFilesDir(), "stc_store");
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored value, or null when there is none or it can't be read.
     */
    public synchronized Object get(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return ((ValueHolder) in.readObject()).getValue();
        } catch (Exception e) {
            Logger.warn("-STORE   ", "read " + key + ": " + e);
            return null;
        }
    }

    public synchronized void put(String key, Object value) {
        dir.mkdirs();
        File tmp = new File(dir, key + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(new ValueHolder(value));
        } catch (Exception e) {
            Logger.warn("-STORE   ", "write " + key + ": " + e);
            tmp.delete();
            return;
        }
        tmp.renameTo(new File(dir, key));
    }

    public synchronized void remove(String key) {
        new File(dir, key).delete();
    }
}
