/*
 * Keeps the system splash screen up while it stores any invite uid from the launch link, starts a
 * repository preload, and then routes to the main or login screen. onCreate holds the splash until
 * isDataLoaded becomes true. That only happens inside the delayed task posted by startPreLoading,
 * and the same task calls navigateToNext, which starts the next activity and finishes this one.
 */
package com.lornetor.habitify.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.lornetor.habitify.data.repository.HabitRepository;

public class SplashActivity extends AppCompatActivity {

    /**
     * Minimum splash time in milliseconds, counted from the start of startPreLoading.
     */
    private static final int MIN_SPLASH_TIME = 800;

    /**
     * Polled by the keep-on-screen condition, and set only by the delayed task on the main thread.
     */
    private boolean isDataLoaded = false;

    /** Posts the delayed task; what it still holds is dropped when this instance is destroyed. */
    private final Handler handler = new Handler(Looper.getMainLooper());

@Override
protected void onCreate(Bundle savedInstanceState) {

    // installSplashScreen runs before super.onCreate, as the androidx splash library requires.
    SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

    super.onCreate(savedInstanceState);

    // ── Deep Link UID Interception ──────────────────
    android.content.Intent intent = getIntent();
    if (intent != null && intent.getData() != null) {
        android.net.Uri uri = intent.getData();
        String uidParam = uri.getQueryParameter("uid");
        // Only a non-empty uid query parameter is stored. A link without one leaves any earlier
        // pending uid in place.
        if (uidParam != null && !uidParam.isEmpty()) {
            // Store the invite uid in SharedPrefs for later use
            getSharedPreferences("habbitify_prefs", MODE_PRIVATE)
                    .edit()
                    .putString("pending_invite_uid", uidParam)
                    .apply();
        }
    }

    /* ===========================
       Keep splash visible
       =========================== */

    splashScreen.setKeepOnScreenCondition(() -> !isDataLoaded);

    startPreLoading();
}

    private void startPreLoading() {
        long startTime = System.currentTimeMillis();

        // 1. Pre-load app data
        HabitRepository.getInstance(getApplication()).preLoadData();

        // 2. Verify Auth status AND session presence
        com.lornetor.habitify.auth.AuthManager auth = com.lornetor.habitify.auth.AuthManager.getInstance(this);
        android.content.SharedPreferences sp = getSharedPreferences("habbitify_prefs", MODE_PRIVATE);
        // The registration flag is read now, but sign-in is checked only when the delay ends, and
        // both must hold to reach the main screen.
        boolean hasSession = sp.getBoolean("is_fully_registered", false);

        // Calculate elapsed setup time
        long elapsed = System.currentTimeMillis() - startTime;
        // The delay tops up the time the setup calls took to 800 ms. For example, 150 ms elapsed
        // waits 650 ms, and anything past 800 ms waits 0.
        long remaining = Math.max(0, MIN_SPLASH_TIME - elapsed);

        handler.postDelayed(() -> {

            isDataLoaded = true;

            // Must be signed in AND have 'is_fully_registered' flag
            boolean validUser = auth.isSignedIn() && hasSession;

            navigateToNext(validUser);

        }, remaining);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void navigateToNext(boolean isSignedIn) {

        Intent intent;

        if (isSignedIn) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        startActivity(intent);
        // finish drops the splash from the back stack, so Back does not return to it.
        finish();
    }
}
