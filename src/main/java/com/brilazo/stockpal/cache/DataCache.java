/*
 * Keeps JSON arrays in files, one per key, in a folder under the app's cache directory. Its
 * methods are synchronized on the one process-wide instance from get, so within this process a
 * put's write and rename never interleave with a read or a remove. Every method maps its key to a
 * file through fileFor, so a key always reaches the same file. Failures are logged and come back
 * as null or as no change, never as exceptions.
 */
package com.brilazo.stockpal.cache;

import android.content.Context;
import android.util.Log;

import com.brilazo.stockpal.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Small key/value store kept in files, one file per key under the app's cache directory, so its
 * values outlive the process.
 */
public class DataCache {
    private static final String TAG = "DataCache";
    private static final String DIR_NAME = "DataCache";
    /**
     * Created on the first get, under the class lock.
     */
    private static DataCache instance;

    private final File dir;

    private DataCache(File dir) {
        this.dir = dir;
    }

    /**
     * Returns the one instance of this process; the first call fixes its directory.
     */
    public static synchronized DataCache get(Context context) {
        if (instance == null) {
            // The application context keeps the instance from holding an Activity. The system may
            // clear the cache directory, so stored values can vanish.
            instance = new DataCache(new File(context.getApplicationContext().getCacheDir(), DIR_NAME));
        }
        return instance;
    }

    /**
     * @return the array stored under key, or null when there is none or it cannot be read
     */
    public synchronized JSONArray getAsJSONArray(String key) {
        File file = fileFor(key);
        // A missing file, or a folder that was never created, means no value and is not logged.
        if (!file.isFile()) {
            return null;
        }
        try {
            // readText closes the stream. Truncated or non-JSON content ends up as null.
            return new JSONArray(Utils.readText(new FileInputStream(file)));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "getAsJSONArray " + key + " err:" + e.getMessage());
            return null;
        }
    }

    /**
     * Stores value under key, replacing any earlier value. A failed write is only logged.
     */
    public synchronized void put(String key, JSONArray value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "put " + key + " err: cannot create " + dir);
            return;
        }
        File file = fileFor(key);
        // Written to a temporary file first, so a failed write leaves the old value readable.
        File temp = new File(dir, file.getName() + ".tmp");
        // Set to null once closed, so the finally block closes only a stream that a failure left
        // open.
        OutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(value.toString().getBytes("UTF-8"));
            out.close();
            out = null;
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp);
            }
        } catch (IOException e) {
            Log.w(TAG, "put " + key + " err:" + e.getMessage());
            // Drops the partial temporary file; the old value under key stays readable.
            temp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Forgets the value stored under key, if any.
     */
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    /**
     * For example the key "a/b c" maps to the file "a%2Fb+c", so no key can name a subfolder.
     */
    private File fileFor(String key) {
        try {
            // Encoding keeps any key a valid file name.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
