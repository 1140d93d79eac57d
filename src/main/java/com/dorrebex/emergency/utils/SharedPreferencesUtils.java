package com.dorrebex.emergency.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * One shared instance. Every getSPInstance call overwrites the stored preference name; another
 * name than the last one opens its own preferences.
 */
public class SharedPreferencesUtils {
    private static SharedPreferencesUtils sPInstance;
    private SharedPreferences sharedPreferences;
    private static String preferenceName;

    public static SharedPreferencesUtils getSPInstance(String preferenceName) {
        if (sPInstance == null) {
            sPInstance = new SharedPreferencesUtils();
        }
        if (!preferenceName.equals(SharedPreferencesUtils.preferenceName)) {
            sPInstance.sharedPreferences = null;
        }
        SharedPreferencesUtils.preferenceName = preferenceName;
        return sPInstance;
    }

    /**
     * The preferences are opened on first use and reused until another name is asked for.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null)
            sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * 保存信息的方法
     *
     * @param key
     * @param information
     */
    public void saveInfo(Context cxt, String key, String information) {
        getSharedPreferences(cxt).edit().putString(key, information).apply();
    }

    /**
     * 保存信息的方法
     *
     * @param key
     * @param information
     */
    public void saveInfo(Context cxt, String key, Set<String> information) {
        getSharedPreferences(cxt).edit().putStringSet(key, information).apply();
    }

    /**
     * 移除sp中保存的指定信息
     */
    public void removeInfo(Context cxt) {
        // Removes only the login and session keys; all other saved values are kept. apply() writes
        // to disk in the background.
        getSharedPreferences(cxt).edit()
                .remove("TOKEN")
                .remove("GFUNC")
                .remove("SFUNC")
                .remove("ROLES")
                .remove("OPERA")
                .remove("USER_CNNAME").apply();
    }

    /**
     * 获取信息的方法
     *
     * @param key
     * @param type 0：布尔；1：字符串；2：整形；3：长整形；4:Set<String>
     * @return
     */
    public Object getInfo(Context cxt, String key, int type) {
        // The result must be cast by the caller. Defaults when the key is missing: false, null, 0,
        // -1L, null. An unknown type also returns null.
        switch (type) {
            case 0:
                return getSharedPreferences(cxt).getBoolean(key, false);
            case 1:
                return getSharedPreferences(cxt).getString(key, null);
            case 2:
                return getSharedPreferences(cxt).getInt(key, 0);
            case 3:
                return getSharedPreferences(cxt).getLong(key, -1l);
            case 4:
                return getSharedPreferences(cxt).getStringSet(key, null);
        }
        return null;
    }
}
