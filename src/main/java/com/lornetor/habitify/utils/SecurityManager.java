/*
 * Persists one app-lock on/off flag in a private preferences file; it reads as off until something
 * sets it.
 */
package com.lornetor.habitify.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurityManager {
    private static final String PREFS_NAME = "habitify_security";
    private static final String KEY_APP_LOCK_ENABLED = "app_lock_enabled";
    private final SharedPreferences prefs;

    public SecurityManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAppLockEnabled() {
        return prefs.getBoolean(KEY_APP_LOCK_ENABLED, false);
    }

    public void setAppLockEnabled(boolean enabled) {
        // apply() writes to disk in the background, but isAppLockEnabled sees the new value at
        // once.
        prefs.edit().putBoolean(KEY_APP_LOCK_ENABLED, enabled).apply();
    }
}
