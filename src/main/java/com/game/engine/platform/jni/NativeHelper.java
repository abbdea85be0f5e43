package com.game.engine.platform.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.minelor.brutalage_test.R;
import com.minelor.engine.GameActivity;

import java.util.Locale;

/**
 * The game's settings and storage facts on the Java side: the settings live in the
 * SharedPreferences named by R.string.PreferenceName (the file LocalNotificationService reads too).
 */
public class NativeHelper {
    public static final String KEY_USER_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
    private static SharedPreferences preferences = null;

    public static void init() {
        getPreferences();
    }

    public static SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = GameActivity.instance;
            preferences = context.getSharedPreferences(context.getString(R.string.PreferenceName), Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /** The language the player chose in the game, else the system's. */
    public static String getLanguage() {
        return getPreferences().getString(KEY_USER_SET_LANGUAGE, getSystemLanguage());
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The game needs mounted device storage; otherwise GameActivity shows dialog 2. */
    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void release() {
        preferences = null;
    }
}
