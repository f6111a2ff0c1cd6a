package www.yolla.tr.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Reads and writes the app's settings in one private SharedPreferences file.
 */
public class Pref {

    private static final String PREF_FILE = "app_preferences";

    /** Values kept in memory only, never written to the file, such as the passwords of a sign-up. */
    private static final HashMap<String, String> memoryValues = new HashMap<>();

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getMemoryValue(String key, String defaultValue) {
        String value = memoryValues.get(key);
        return value == null ? defaultValue : value;
    }

    public static void setMemoryValue(String key, String value) {
        memoryValues.put(key, value);
    }

    public static boolean getValueboolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setValueboolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removes every stored value, including the language choice.
     */
    public static void setClear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
