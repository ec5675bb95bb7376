/*
 * Keeps the app's settings in one private SharedPreferences file: primitives are stored under
 * their own type, and any other object is stored as a Gson JSON string that is read back into a
 * given class. Every wrapper returned by with reads and writes that same file, so a value saved
 * through one wrapper is seen by the next.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The app's stored settings in SharedPreferences. Objects are kept as JSON made with Gson, and a
 * missing object reads back as null.
 */
public class Prefs {

    private static final String PREFS_NAME = "bralelin.inightwaterharmonizer.prefs";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private Prefs(Context context) {
        // The application context is used so that a wrapper never keeps an Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * Java picks this overload only when no other one fits. An int such as 5 widens to the long
     * overload, but an Integer object lands here and is stored as JSON text.
     */
    public void save(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // A key that was never saved gives null rather than an empty object, so callers must check
        // for null.
        return json == null ? null : gson.fromJson(json, type);
    }

    public void removeAll() {
        // Clears every key, including the stored login session.
        preferences.edit().clear().apply();
    }
}
