package util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps configs as JSON in the app's preferences, one entry a class; transient fields are left out.
 */
public class ParamStorage {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public ParamStorage(Context context) {
        preferences = context.getSharedPreferences("params", Context.MODE_PRIVATE);
    }

    public void save(Object config) {
        preferences.edit().putString(config.getClass().getName(), gson.toJson(config)).apply();
    }

    /**
     * The saved config of that class, or null when none was saved.
     */
    public <T> T load(Class<T> type) {
        String json = preferences.getString(type.getName(), null);
        return json == null ? null : gson.fromJson(json, type);
    }
}
