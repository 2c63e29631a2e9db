package com.eltenix.push.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Keeps the push registration id in app-private preferences named after the package, tagged with
 * the app version code that saved it.
 */
public class RegistrationStore {

    public static final String TAG = "c";

    /**
     * Сохраняет registrationId в SharedPreferences
     *
     * @param context        application's context.
     * @param registrationId the value to be saved registrationId
     */
    public static void saveRegistrationId(Context context, String registrationId) {
        // A null id or context is ignored and keeps the previous value.
        if (registrationId == null || context == null) return;
        SharedPreferences prefs = getPreferences(context);
        int appVersion = RegistrationStore.getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId.trim());
        editor.putInt("appVersion", appVersion);
        // apply writes asynchronously, so a read right after sees the in-memory value.
        editor.apply();
    }

    /**
     * Возвращает registrationId из SharedPreferences
     *
     * @param context application's context.
     */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Если registrationId был сохранен для другой версии приложения, возвращаем пустую строку
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // After an app update the old id is treated as absent, which forces a new registration.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Вовзращает SharedPreferences созданный из контекста приложения
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Версия приложения
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked lookup error into an unchecked one, so callers get no checked
            // exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
