/*
 * MainActivity is the app's main screen. It first decides whether to cover the content with a
 * biometric lock. It then schedules background work, consumes any stored invite, and asks for
 * notification and Health Connect permissions. Next it wires a four-page ViewPager2 to a custom
 * bottom bar whose selection and sliding indicator follow the page-change callback. Finally it
 * observes the shared HabitViewModel for achievement unlocks and habit lists. The static
 * sessionUnlocked flag carries the lock state across activity instances within one process.
 * isInitialNav decides whether the indicator jumps into place or animates.
 */
package com.lornetor.habitify.ui.main;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.WorkManager;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseUser;
import com.lornetor.habitify.R;
import com.lornetor.habitify.accountability.DailyCheckWorker;
import com.lornetor.habitify.auth.AuthManager;
import com.lornetor.habitify.data.model.Achievement;
import com.lornetor.habitify.notification.NotificationHelper;
import com.lornetor.habitify.utils.ConfettiManager;
import com.lornetor.habitify.utils.HealthConnectManager;
import com.lornetor.habitify.utils.ShareHelper;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate, after the pager and navigation views are bound; nothing
     * reads it before then.
     */
    private HabitViewModel habitViewModel;
    private ViewPager2 viewPager;
    private LinearLayout navHome, navBadges, navCalendar, navMe;
    private TextView tvHome, tvBadges, tvCalendar, tvMe;
    private ImageView ivHome, ivBadges, ivCalendar, ivMe;
    private View navIndicator;
    /**
     * Stays true until the first posted indicator placement runs. While true, updateNavigation
     * skips the container transition and places the indicator without animating. The flag flips to
     * false inside that posted runnable, not when updateNavigation is called.
     */
    private boolean isInitialNav = true;
    /**
     * Static, so every MainActivity instance in the process shares it. It becomes true after a
     * successful authentication, or whenever onCreate decides no lock is needed.
     */
    private static boolean sessionUnlocked = false;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started; registering it later, from the Health Connect callback,
     * would throw.
     */
    private final androidx.activity.result.ActivityResultLauncher<java.util.Set<String>> healthPermissionLauncher = registerForActivityResult(
        androidx.health.connect.client.PermissionController.createRequestPermissionResultContract(),
        granted -> {
            // Succeeds only if every requested permission came back; a partial grant falls through
            // to the toast.
            if (granted.containsAll(HealthConnectManager.getPermissions())) {
                android.util.Log.d("MainActivity", "Health Connect permissions granted");
            } else {
                Toast.makeText(this, "Health Connect permissions recommended for vitals sync", Toast.LENGTH_SHORT).show();
            }
        }
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // --- BIOMETRIC LOCK CHECK ---
        View flLockScreen = findViewById(R.id.flLockScreen);
        com.lornetor.habitify.utils.SecurityManager secMgr = new com.lornetor.habitify.utils.SecurityManager(this);
        
        // Always show lock screen on cold starts if lock is enabled
        // Returning from habit creation only skips the lock once it has been passed in this process
        boolean fromCreation = sessionUnlocked && getIntent() != null
                && getIntent().getBooleanExtra("from_habit_creation", false);

        // The lock shows on a fresh creation (no saved state) and on any recreation before this
        // process was unlocked, such as a restore after the process was killed; rotation after an
        // unlock never re-prompts. sessionUnlocked is static, so it lasts for the process and
        // resets on a cold start.
        if ((savedInstanceState == null || !sessionUnlocked) && secMgr.isAppLockEnabled() && !fromCreation) {
            flLockScreen.setVisibility(View.VISIBLE);
            showBiometricPrompt(flLockScreen);
        } else {
            flLockScreen.setVisibility(View.GONE);
            // This branch also runs when the lock is disabled. After it, later recreations in this
            // process and returns from habit creation skip the prompt.
            sessionUnlocked = true;
        }

        // The authentication callbacks hide the overlay only on success. After a cancel or an
        // error the lock screen stays up, and this button is the way to prompt again.
        findViewById(R.id.btnUnlock).setOnClickListener(v -> showBiometricPrompt(flLockScreen));

        // Apply Theme
        ThemeManager.getInstance(this).applyTheme(this);

        // Setup Notifications
        NotificationHelper.createNotificationChannel(this);
        // Runs on every onCreate, including rotations; the unique-work names keep this from
        // stacking duplicate periodic jobs.
        scheduleNotifications();
        processPendingInvite();

        // Reschedule adaptive reminders for any habits stored on this device
        com.lornetor.habitify.notification.SmartReminderScheduler
                .scheduleAllReminders(getApplicationContext());

        // Request Notification Permissions
        if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Shown on each creation while the permission is missing; "Not Now" simply dismisses,
            // so the dialog returns on the next launch.
            new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                    .setTitle("Notifications Needed")
                    .setMessage(
                            "HabitLoop needs notification permissions to remind you about your daily habits and focus timers.")
                    .setPositiveButton("Allow", (dialog, which) -> {
                        requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 100);
                    })
                    .setNegativeButton("Not Now", null)
                    .show();
        }

        // Health Connect permission dialog
        if (HealthConnectManager.isAvailable(this)) {
            // The permission check reports back through a callback, so the dialog is built inside
            // onResult rather than inline.
            HealthConnectManager.hasAllPermissions(this, new HealthConnectManager.PermissionCallback() {
                @Override
                public void onResult(boolean hasAll) {
                    if (!hasAll && healthPermissionLauncher != null) {
                        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_custom_warning, null);
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialogTheme).setView(dialogView).create();
                        TextView tvTitle = dialogView.findViewById(R.id.tvDialogTitle);
                        TextView tvMessage = dialogView.findViewById(R.id.tvDialogMessage);
                        MaterialButton btnCancel = dialogView.findViewById(R.id.btnCancel);
                        MaterialButton btnConfirm = dialogView.findViewById(R.id.btnConfirm);
                        
                        tvTitle.setText("Health Sync");
                        tvMessage.setText("Connect with Health Connect to automatically track your active calories, steps, and other vitals for your fitness habits.");
                        btnCancel.setText("Not Now");
                        btnConfirm.setText("Connect");
                        
                        btnCancel.setOnClickListener(v -> dialog.dismiss());
                        btnConfirm.setOnClickListener(v -> {
                            healthPermissionLauncher.launch(HealthConnectManager.getPermissions());
                            dialog.dismiss();
                        });

                        // A transparent window background lets the inflated layout's own shape and
                        // corners show instead of the default dialog frame.
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        }
                        dialog.show();
                    }
                }
            });
        }

        viewPager = findViewById(R.id.viewPager);
        navHome = findViewById(R.id.nav_home);
        navBadges = findViewById(R.id.nav_badges);
        navCalendar = findViewById(R.id.nav_calendar);
        navMe = findViewById(R.id.nav_me);
        navIndicator = findViewById(R.id.nav_indicator);

        tvHome = findViewById(R.id.tv_home);
        tvBadges = findViewById(R.id.tv_badges);
        tvCalendar = findViewById(R.id.tv_calendar);
        tvMe = findViewById(R.id.tv_me);

        ivHome = findViewById(R.id.iv_home);
        ivBadges = findViewById(R.id.iv_badges);
        ivCalendar = findViewById(R.id.iv_calendar);
        ivMe = findViewById(R.id.iv_me);

        // Setup ViewPager
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // With swiping off, pages change only through setCurrentItem from the nav taps below, and
        // every change reaches updateNavigation through this callback.
        viewPager.setUserInputEnabled(false); // Disable swipe

        // onPageSelected is the single path that restyles the bar; the click listeners only change
        // the page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateNavigation(position);
            }
        });

        // Navigation Listeners
        navHome.setOnClickListener(v -> viewPager.setCurrentItem(0, true));
        navBadges.setOnClickListener(v -> viewPager.setCurrentItem(1, true));
        navCalendar.setOnClickListener(v -> viewPager.setCurrentItem(2, true));
        navMe.setOnClickListener(v -> viewPager.setCurrentItem(3, true));

        // Secret Seeder (Long press on Me tab)
        navMe.setOnLongClickListener(v -> {
            com.lornetor.habitify.utils.TestDataSeeder.seed(this);
            Toast.makeText(this, "Test Data Generated!", Toast.LENGTH_SHORT).show();
            return true;
        });

        // Setup Navigation Indicator initial position
        navHome.post(() -> updateNavigation(viewPager.getCurrentItem()));

        // Scoped to this activity, so the same view model instance survives rotation and its
        // observers are re-attached here.
        habitViewModel = new ViewModelProvider(this).get(HabitViewModel.class);
        if (AuthManager.getInstance(this).isSignedIn()) {
            // Realtime sync starts only for a signed-in user; otherwise the view model is used
            // without it.
            habitViewModel.startRealtimeSync();
        }

        habitViewModel.getUnlockedAchievementEvent().observe(this, achievement -> {
            if (achievement != null) {
                showAchievementDialog(achievement);
            }
        });

        // Observe habits to sync with Wear OS and handle blocking service
        habitViewModel.getAllHabits().observe(this, habits -> {
            if (habits != null) {
                // Every emission of the habit list is pushed to the watch, not only changes to
                // active habits.
                com.lornetor.habitify.wear.WearDataSyncHelper.syncActiveHabits(this, habits);
                
                // Heartbeat: Ensure service is alive if any habit requires it
                boolean anyEnabled = false;
                // Stops at the first habit with app blocking enabled; one is enough to need the
                // service.
                for (com.lornetor.habitify.data.model.Habit h : habits) {
                    if (h.isAppBlockingEnabled()) {
                        anyEnabled = true;
                        break;
                    }
                }
                if (anyEnabled) {
                    android.content.Intent focusServiceIntent = new android.content.Intent(this, com.lornetor.habitify.ui.focus.AppBlockerService.class);
                    // Called on every list emission that contains a blocking habit. If the service
                    // is already running, this delivers another start command rather than creating
                    // a second instance.
                    androidx.core.content.ContextCompat.startForegroundService(this, focusServiceIntent);
                }
            }
        });

        // Uses KEEP, so only the first enqueue in the app's lifetime fixes the schedule; later
        // launches leave the existing request untouched.
        schedulePledgeCheck();
    }

    /**
     * The next 00:05 is always found by adding a day first. At 22:30 the delay is 1 h 35 min,
     * which is 5,700,000 ms. At 00:02 it targets the following night, about 24 h 3 min away, not
     * three minutes.
     */
    private void schedulePledgeCheck() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        long now = cal.getTimeInMillis();

        // Next midnight + 5 mins
        cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 5);
        cal.set(java.util.Calendar.SECOND, 0);
        long initialDelay = cal.getTimeInMillis() - now;

        androidx.work.PeriodicWorkRequest pledgeCheckRequest = new androidx.work.PeriodicWorkRequest.Builder(
                DailyCheckWorker.class,
                24, java.util.concurrent.TimeUnit.HOURS)
                .setInitialDelay(initialDelay, java.util.concurrent.TimeUnit.MILLISECONDS)
                .setConstraints(new androidx.work.Constraints.Builder()
                        .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
                        .build())
                .addTag("PledgeCheck")
                .build();

        // Each run also needs a connected network, so a run due while offline waits until
        // connectivity returns.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
                "DailyPledgeCheck",
                ExistingPeriodicWorkPolicy.KEEP,
                pledgeCheckRequest);
    }

    private void showAchievementDialog(Achievement achievement) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_achievement);
        // getWindow is used after setContentView on a plain Dialog; the transparent background
        // lets the custom layout supply its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView ivDialogBadge = dialog.findViewById(R.id.ivDialogBadge);
        TextView tvDialogTitle = dialog.findViewById(R.id.tvDialogTitle);
        TextView tvAchievedDate = dialog.findViewById(R.id.tvAchievedDate);
        View btnCloseDialog = dialog.findViewById(R.id.btnCloseDialog);
        View btnShareDialog = dialog.findViewById(R.id.btnShareDialog);
        FrameLayout flConfettiContainer = dialog.findViewById(R.id.flConfettiContainer);
        View viewShine = dialog.findViewById(R.id.viewShine);

        ivDialogBadge.setImageResource(achievement.getIconResId());
        tvDialogTitle.setText(achievement.getTitle());

        // A null unlock date falls back to generic text instead of formatting.
        if (achievement.getUnlockDate() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            tvAchievedDate.setText("Achieved at " + sdf.format(achievement.getUnlockDate()));
        } else {
            tvAchievedDate.setText("Achieved Recently");
        }

        btnCloseDialog.setOnClickListener(v -> dialog.dismiss());
        btnShareDialog.setOnClickListener(v -> {
            ShareHelper.shareAchievement(this, achievement);
        });

        // The dialog is shown before the animations are configured, so the badge view is attached
        // when they start.
        dialog.show();

        // Animate Badge Pop with Bounce and Start Pulsing
        ivDialogBadge.setTranslationY(-300f);
        ivDialogBadge.setAlpha(0f);
        ivDialogBadge.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(600)
                .setInterpolator(new OvershootInterpolator())
                .withEndAction(() -> {
                    // Start continuous pulse
                    android.view.animation.Animation pulse = AnimationUtils.loadAnimation(this, R.anim.badge_pulse);
                    ivDialogBadge.startAnimation(pulse);
                    
                    // Start Shine Animation
                    startShineAnimation(viewShine);
                })
                .start();

        // Trigger Confetti
        flConfettiContainer.post(() -> ConfettiManager.shootConfetti(this, flConfettiContainer));
    }

    /**
     * Runs a loop that repeats as long as the view accepts posts. It waits 500 ms, sweeps from
     * -300 px to 300 px in 800 ms, snaps back, waits 1200 ms, and repeats, so each cycle after the
     * first lasts 2000 ms. An anonymous Runnable is used because this inside it refers to the
     * Runnable itself, which reposts itself; in a lambda, this would be the activity.
     */
    private void startShineAnimation(View viewShine) {
        if (viewShine == null) return;
        
        viewShine.setTranslationX(-300f);
        viewShine.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewShine.animate()
                        .translationX(300f)
                        .setDuration(800)
                        .setInterpolator(new android.view.animation.LinearInterpolator())
                        .withEndAction(() -> {
                            viewShine.setTranslationX(-300f);
                            viewShine.postDelayed(this, 1200); // Wait between shines
                        })
                        .start();
            }
        }, 500);
    }

    private void updateNavigation(int position) {
        // Animate container changes
        ViewGroup navContainer = findViewById(R.id.nav_container);
        // The first call skips the transition so the bar does not animate while it first appears.
        if (navContainer != null && !isInitialNav) {
            android.transition.TransitionManager.beginDelayedTransition(navContainer,
                    new android.transition.AutoTransition().setDuration(150));
        }

        // Reset all
        resetNavItem(tvHome, ivHome);
        resetNavItem(tvBadges, ivBadges);
        resetNavItem(tvCalendar, ivCalendar);
        resetNavItem(tvMe, ivMe);

        View targetView = null;

        // Select current
        switch (position) {
            case 0:
                selectNavItem(tvHome, ivHome);
                targetView = navHome;
                break;
            case 1:
                selectNavItem(tvBadges, ivBadges);
                targetView = navBadges;
                break;
            case 2:
                selectNavItem(tvCalendar, ivCalendar);
                targetView = navCalendar;
                break;
            case 3:
                selectNavItem(tvMe, ivMe);
                targetView = navMe;
                break;
            // An out-of-range position leaves every tab unselected but still moves the indicator
            // under Home.
            default:
                targetView = navHome;
                break;
        }

        if (targetView != null && navIndicator != null) {
            View finalTargetView = targetView;
            // Posted so the target tab's width and x reflect the layout after the label visibility
            // changes above.
            targetView.post(() -> {
                // Set indicator width same as target view (minus some padding)
                float density = getResources().getDisplayMetrics().density;
                float padding = 4 * density; // 4dp margin on each side

                android.view.ViewGroup.LayoutParams params = navIndicator.getLayoutParams();
                // For example, with a density of 2.0 the padding is 8 px, so a 200 px wide tab
                // yields a 184 px indicator placed 8 px right of the tab's x.
                params.width = (int) (finalTargetView.getWidth() - (2 * padding));
                navIndicator.setLayoutParams(params);

                float targetX = finalTargetView.getX() + padding;

                // The first placement jumps straight to the target and becomes visible. Later
                // calls slide there in 250 ms, making the indicator visible as the animation
                // starts.
                if (isInitialNav) {
                    navIndicator.setX(targetX);
                    navIndicator.setVisibility(View.VISIBLE);
                    isInitialNav = false;
                } else {
                    navIndicator.animate()
                            .x(targetX)
                            .setDuration(250)
                            .setInterpolator(new android.view.animation.DecelerateInterpolator())
                            .withStartAction(() -> navIndicator.setVisibility(View.VISIBLE))
                            .start();
                }
            });
        }
    }

    private void resetNavItem(TextView text, ImageView icon) {
        // Only the icon color is reset; the label's text color stays as last set, but the label is
        // hidden until selectNavItem makes it visible and recolors it.
        text.setVisibility(View.GONE);
        icon.setColorFilter(Color.WHITE);
    }

    private void selectNavItem(TextView text, ImageView icon) {
        text.setVisibility(View.VISIBLE);
        int themeColor = Color.parseColor("#5E35B1"); // Deep Purple
        icon.setColorFilter(themeColor);
        text.setTextColor(themeColor);
    }

    /**
     * Enqueues two daily jobs under fixed unique names. With UPDATE, each launch replaces the
     * stored request's definition instead of ignoring the new one, as KEEP would.
     */
    private void scheduleNotifications() {
        androidx.work.PeriodicWorkRequest reminderWork = new androidx.work.PeriodicWorkRequest.Builder(
                com.lornetor.habitify.notification.NotificationWorker.class, 24, java.util.concurrent.TimeUnit.HOURS)
                .build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("HabitReminder",
                androidx.work.ExistingPeriodicWorkPolicy.UPDATE, reminderWork);

        androidx.work.PeriodicWorkRequest skipExpiryWork = new androidx.work.PeriodicWorkRequest.Builder(
                com.lornetor.habitify.notification.SkipCreditExpiryWorker.class, 1, java.util.concurrent.TimeUnit.DAYS).build();
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("SkipCreditExpiry",
                androidx.work.ExistingPeriodicWorkPolicy.UPDATE, skipExpiryWork);
    }

    /**
     * Handles an invite stored in preferences. It acts only when both a non-empty stored uid and a
     * signed-in user exist. Without a user the entry stays, so a later launch can still use it.
     */
    private void processPendingInvite() {
        android.content.SharedPreferences deepLinkPrefs = getSharedPreferences("habbitify_prefs",
                android.content.Context.MODE_PRIVATE);
        String pendingInviteUid = deepLinkPrefs.getString("pending_invite_uid", null);
        AuthManager authManager = AuthManager.getInstance(this);
        FirebaseUser user = authManager.getCurrentUser();

        if (pendingInviteUid != null && user != null && !pendingInviteUid.isEmpty()) {
            com.lornetor.habitify.data.repository.HabitRepository repository = com.lornetor.habitify.data.repository.HabitRepository
                    .getInstance(getApplication());
            repository.joinViaDeepLink(user.getUid(), pendingInviteUid, success -> {
                // Moves to the main thread so the toasts and the preference edit run there,
                // whatever thread the repository calls back on.
                runOnUiThread(() -> {
                    if (success) {
                        Toast.makeText(MainActivity.this, "Friend added successfully from link!", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(MainActivity.this, "Failed to add friend from link.", Toast.LENGTH_SHORT).show();
                    }
                    // The stored uid is removed whether or not the join succeeded, so each stored
                    // invite is tried once.
                    deepLinkPrefs.edit().remove("pending_invite_uid").apply();
                });
            });
        }
    }

    /**
     * Builds a new prompt on each call. Only onAuthenticationSucceeded changes state; a cancel, an
     * error or a failed match leaves the lock screen visible and sessionUnlocked unchanged.
     */
    private void showBiometricPrompt(View lockScreen) {
        android.hardware.biometrics.BiometricPrompt biometricPrompt = new android.hardware.biometrics.BiometricPrompt.Builder(
                this)
                .setTitle("Unlock Habit Loop")
                .setSubtitle("Confirm your identity to access your habits.")
                .setNegativeButton("Cancel", getMainExecutor(), (dialog, which) -> {
                    // Cancel
                })
                .build();

        biometricPrompt.authenticate(new android.os.CancellationSignal(),
                getMainExecutor(),
                new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(
                            android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        // Set before hiding the overlay so that any later recreation in this
                        // process, and returns from habit creation, skip the prompt.
                        sessionUnlocked = true;
                        lockScreen.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        super.onAuthenticationFailed();
                    }
                });
    }

}
