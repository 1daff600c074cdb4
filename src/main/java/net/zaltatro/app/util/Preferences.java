/*
 * Reads and writes values in private SharedPreferences files through the application context from
 * AppUtil. Strings and ints go into the file named "common_name". Objects are Java-serialized,
 * Base64-encoded and stored as strings, either in that same file (setObject and getObject) or in a
 * file the caller names (saveObjectTo and getObjectFrom). An object must be read back by the
 * method that uses the same file, and its class must still be loadable. Writes use apply, so a
 * read made right afterwards in the same process already sees the new value.
 */
package net.zaltatro.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Preferences {

    private static final String TAG = Preferences.class.getSimpleName();

    /**
     * apply returns before the disk write finishes; a null val removes the key.
     */
    public static void setString(String key, String val) {
        AppUtil.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE)
                .edit().putString(key, val).apply();
    }

    public static String getString(String key, String defaultValue) {
        return AppUtil.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    public static void setInt(String key, int val) {
        AppUtil.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE)
                .edit().putInt(key, val).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return AppUtil.getAppContext().getSharedPreferences("common_name", Context.MODE_PRIVATE)
                .getInt(key, defaultValue);
    }

    public static void setObject(String key, Object object) {

        SharedPreferences preferences = AppUtil.getAppContext().getSharedPreferences(
                "common_name", Context.MODE_PRIVATE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // A non-serializable object throws NotSerializableException, an IOException, so it is
            // only printed and any earlier value under the key is kept.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            // Base64.DEFAULT inserts line breaks into long output; the readers below also decode
            // with DEFAULT, which accepts them.
            String objectBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            preferences.edit().putString(key, objectBase64).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encoding as setObject, but into the preferences file named by tag, and both streams are
     * closed afterwards. Read it back with getObjectFrom using the same tag and key.
     */
    public static void saveObjectTo(String tag, String key, Object value) {

        SharedPreferences preferences = AppUtil.getAppContext().getSharedPreferences(
                tag, Context.MODE_PRIVATE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            preferences.edit().putString(key, objectStr).apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the key is absent, holds an empty string, or fails to deserialize. The
     * cast to T is unchecked, so a wrong type surfaces as a ClassCastException where the caller
     * assigns the result, not here.
     */
    public static <T> T getObject(String key) {

        SharedPreferences preferences = AppUtil.getAppContext()
                .getSharedPreferences("common_name", Context.MODE_PRIVATE);

        Object object = null;
        ObjectInputStream ois = null;
        if (preferences.contains(key)) {
            String commonBase64 = preferences.getString(key, null);
            if (!TextUtils.isEmpty(commonBase64)) {
                // Text that is not valid Base64 makes decode throw IllegalArgumentException, which
                // is not caught here. Valid Base64 that is not a serialized stream fails in
                // ObjectInputStream instead and yields null.
                byte[] base64Bytes = Base64.decode(commonBase64.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                try {
                    ois = new ObjectInputStream(bais);
                    object = ois.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bais.close();
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "preference util get object string null");
            }
        }

        return ((T) object);
    }

    @SuppressWarnings("unchecked")
    public static <T>T getObjectFrom(String createTime, String slot) {
        SharedPreferences preferences = AppUtil.getAppContext()
                .getSharedPreferences(createTime, Context.MODE_PRIVATE);

        Object object = null;
        if (preferences.contains(slot)) {
            String commonBase64 = preferences.getString(slot, null);
            if (!TextUtils.isEmpty(commonBase64)) {
                byte[] base64Bytes = Base64.decode(commonBase64, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = null;
                try {
                    ois = new ObjectInputStream(bais);
                    object = ois.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        bais.close();
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "preference util get object string null");
            }
        }
        return (T) object;
    }

}
