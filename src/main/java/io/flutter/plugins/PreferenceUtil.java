/*
 * Static helpers that read and write settings in the application's private "vasenApp"
 * SharedPreferences, reached through MyApplication.getAppContext(). The getters wrap reads with
 * fixed defaults. The putters skip empty keys and commit each write synchronously. removeSp,
 * getPreferenceBoolean and getPreferenceString take the preferences file name from the caller.
 */
package io.flutter.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceUtil {
    private static final String PREFS_NAME = "prefs";

    /**
     * Each call opens a new editor, so every put commits on its own.
     */
    private static SharedPreferences.Editor getEditor() {
        return MyApplication.getAppContext().getSharedPreferences("vasenApp", Context.MODE_PRIVATE).edit();
    }



    public static int getInt(String key, int defValue) {
        return getSharedPreference().getInt(key, defValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Defaults to true, unlike getInt and getLong, which default to 0.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, true);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSharedPreference().getBoolean(key, defValue);
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return getSharedPreference().getLong(key, defValue);
    }

    public static String getStringObject(String key) {
        return getSharedPreference().getString(key, null);
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    /**
     * An empty stored string is treated like a missing one: both "" and an absent key return
     * defValue.
     */
    public static String getString(String key, String defValue) {
        String res = getSharedPreference().getString(key, null);
        if (!TextUtils.isEmpty(res)) {
            return res;
        }
        return defValue;
    }

    public static void putInt(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void putLong(String key, long value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void putBoolean(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Both value and key must be non-empty, so an empty string is never written; remove is the way
     * to clear a key.
     */
    public static void putString(String key, String value) {
        if (!TextUtils.isEmpty(value) & !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = getEditor();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Null or empty names are skipped, and all removals go out in one commit; with no keys it
     * commits an empty edit.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = getEditor();
        for (String str : keys) {
            if (!TextUtils.isEmpty(str)) {
                editor.remove(str);
            }
        }
        editor.commit();
    }

    private static SharedPreferences getSharedPreference() {
        return MyApplication.getAppContext().getSharedPreferences("vasenApp", Context.MODE_PRIVATE);
    }

    /**
     * Works on the file named SpName, not on "vasenApp".
     */
    public static void removeSp(String key, String SpName) {
       SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(SpName, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.remove(key);
                editor.commit();
            }
        }
    }

    /**
     * Returns def when the key is absent; the false branch is taken only if preferences is null.
     */
    public static boolean getPreferenceBoolean(String key, String SpName, boolean def) {
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(SpName, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getBoolean(key, def);
        }
        return false;
    }

    public static String getPreferenceString(String key, String SpName) {
        SharedPreferences preferences = MyApplication.getAppContext().getSharedPreferences(SpName, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getString(key, null);
        }
        return null;
    }

}
