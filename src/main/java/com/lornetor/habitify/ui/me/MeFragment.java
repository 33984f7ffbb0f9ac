/*
 * Builds the profile and settings screen. It shows sign-in state, handles Google sign-in and
 * sign-out, and routes menu buttons to other activities and sheets. Premium features (analytics,
 * CSV export, reports, non-dark themes) are checked against PremiumManager on each click and show
 * an upsell dialog when locked. updateAuthUI reads the view fields assigned in onViewCreated and
 * is called again after sign-in, sign-out and the premium toggle. Sign-in starts an activity for
 * result, and onActivityResult finishes it by exchanging the Google token with Firebase and
 * starting cloud sync.
 */
package com.lornetor.habitify.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lornetor.habitify.R;
import com.lornetor.habitify.auth.AuthManager;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.viewmodel.HabitViewModel;

public class MeFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to spot the
     * Google sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    private HabitViewModel habitViewModel;
    private AuthManager authManager;
    private TextView tvCloudTitle, tvCloudStatus;
    private ImageView ivCloudIcon;
    private View btnLogout;
    // Profile header
    private View layoutProfileHeader;
    private TextView tvProfileInitial, tvProfileName, tvProfilePlan;
    private android.widget.ImageView ivProfileCrown;
    private View viewLogoutDivider;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the host activity, so this fragment shares one HabitViewModel instance with
        // that activity and its other fragments.
        habitViewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);
        authManager = AuthManager.getInstance(getContext());

        // Every view field used by updateAuthUI is assigned here, before its first call just
        // below.
        tvCloudTitle = view.findViewById(R.id.tvCloudTitle);
        tvCloudStatus = view.findViewById(R.id.tvCloudStatus);
        ivCloudIcon = view.findViewById(R.id.ivCloudIcon);
        btnLogout = view.findViewById(R.id.btnLogout);
        viewLogoutDivider = view.findViewById(R.id.viewLogoutDivider);
        layoutProfileHeader = view.findViewById(R.id.layoutProfileHeader);
        tvProfileInitial = view.findViewById(R.id.tvProfileInitial);
        tvProfileName = view.findViewById(R.id.tvProfileName);
        tvProfilePlan = view.findViewById(R.id.tvProfilePlan);
        ivProfileCrown = view.findViewById(R.id.ivProfileCrown);

        // Update UI for the current auth state
        updateAuthUI();

        // Apply theme to the views
        com.lornetor.habitify.utils.ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        // Profile header click → sign in
        layoutProfileHeader.setOnClickListener(v -> {
            // Acts only when signed out; a click while signed in does nothing.
            if (!authManager.isSignedIn()) {
                startActivityForResult(authManager.getSignInIntent(), RC_SIGN_IN);
            }
        });

        // The cloud button is a second way to sign in when signed out. When signed in, it starts a
        // sync.
        view.findViewById(R.id.btnCloudSync).setOnClickListener(v -> {
            if (!authManager.isSignedIn()) {
                startActivityForResult(authManager.getSignInIntent(), RC_SIGN_IN);
            } else {
                habitViewModel.syncWithCloud();
                // The toast shows as soon as the sync is requested, not when it finishes.
                android.widget.Toast.makeText(getContext(), "Syncing...", android.widget.Toast.LENGTH_SHORT).show();
            }
        });

        btnLogout.setOnClickListener(v -> {
            // Signs out and refreshes the UI first, then clears the stored registration flag, then
            // opens LoginActivity. NEW_TASK together with CLEAR_TASK clears the existing task, so
            // Back cannot return to this screen.
            authManager.signOut();
            updateAuthUI();
            // Clear login status
            android.content.SharedPreferences.Editor ed = requireContext().getSharedPreferences("habbitify_prefs", Context.MODE_PRIVATE).edit();
            // Stored as false in the "habbitify_prefs" file so the saved state no longer says the
            // user is fully registered.
            ed.putBoolean("is_fully_registered", false);
            ed.apply();
            // Redirect to LoginActivity
            android.widget.Toast.makeText(getContext(), "Signed out", android.widget.Toast.LENGTH_SHORT).show();
            android.content.Intent intent = new android.content.Intent(getContext(), com.lornetor.habitify.ui.main.LoginActivity.class);
            intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
        view.findViewById(R.id.btnBackup).setOnClickListener(v -> {
            android.widget.Toast.makeText(getContext(), "Backup & Restore coming soon!", android.widget.Toast.LENGTH_SHORT).show();
        });



        view.findViewById(R.id.btnNotification).setOnClickListener(v -> {
            startActivity(new android.content.Intent(getContext(), NotificationActivity.class));
        });

        view.findViewById(R.id.btnGeneralSettings).setOnClickListener(v -> {
            startActivity(new android.content.Intent(getContext(), GeneralSettingsActivity.class));
        });

        view.findViewById(R.id.btnShare).setOnClickListener(v -> {
            android.content.Intent sendIntent = new android.content.Intent();
            sendIntent.setAction(android.content.Intent.ACTION_SEND);
            String shareMessage = "Check out Habit Loop! It helps me build good habits. Download here: https://app-site.example";
            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
            sendIntent.setType("text/plain");
            // Wraps the plain-text send intent in a chooser so the user picks the app each time; a
            // null title uses the system default.
            android.content.Intent shareIntent = android.content.Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        });

        view.findViewById(R.id.btnRateUs).setOnClickListener(v -> {
            // Shown with the parent fragment manager under the tag "RateUs".
            new RateUsBottomSheet().show(getParentFragmentManager(), "RateUs");
        });

        view.findViewById(R.id.btnFeedback).setOnClickListener(v -> {
            startActivity(new android.content.Intent(getContext(), FeedbackActivity.class));
        });

        view.findViewById(R.id.btnFriends).setOnClickListener(v -> {
            startActivity(new android.content.Intent(getContext(), FriendsActivity.class));
        });

        // ── Premium Feature Gates ────────────────────────────────────────
        com.lornetor.habitify.utils.PremiumManager pm =
                com.lornetor.habitify.utils.PremiumManager.getInstance(requireContext());

        // Each gated button checks its feature when tapped, not when the view is built, so a
        // change in premium status takes effect without rebuilding the screen.
        view.findViewById(R.id.btnAnalytics).setOnClickListener(v -> {
            if (pm.hasFeature(com.lornetor.habitify.utils.PremiumManager.Feature.ANALYTICS_HEATMAP)) {
                startActivity(new android.content.Intent(getContext(),
                        com.lornetor.habitify.ui.analytics.AnalyticsActivity.class));
            } else {
                showPremiumDialog("Analytics & Insights");
            }
        });

        // Locked: shows the dialog and stops. Unlocked: loads habits, then completions, and
        // exports once both have arrived.
        view.findViewById(R.id.btnExportData).setOnClickListener(v -> {
            if (!pm.hasFeature(com.lornetor.habitify.utils.PremiumManager.Feature.CSV_EXPORT)) {
                showPremiumDialog("CSV Export");
                return;
            }
            // Export habits and all completions as CSV
            habitViewModel.getAllHabits().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<java.util.List<Habit>>() {
                @Override
                public void onChanged(java.util.List<Habit> habits) {
                    // Removing the observer on its first call makes this a one-time snapshot.
                    // Later database changes will not start another export.
                    habitViewModel.getAllHabits().removeObserver(this);
                    // With no habits, completions are never queried and nothing is exported.
                    if (habits == null || habits.isEmpty()) {
                        android.widget.Toast.makeText(getContext(), "No habits to export!", android.widget.Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Same one-time pattern as above. A null completions list is replaced with an
                    // empty one, so the exporter always gets a list.
                    androidx.lifecycle.LiveData<java.util.List<com.lornetor.habitify.data.model.CompletionEntry>> allCompletions = habitViewModel.getAllCompletions();
                    allCompletions.observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<java.util.List<com.lornetor.habitify.data.model.CompletionEntry>>() {
                        @Override
                        public void onChanged(java.util.List<com.lornetor.habitify.data.model.CompletionEntry> completions) {
                            allCompletions.removeObserver(this);
                            com.lornetor.habitify.ui.analytics.CsvExporter.exportAndShare(
                                    getContext(), habits, completions != null ? completions : new java.util.ArrayList<>());
                        }
                    });
                }
            });
        });

        view.findViewById(R.id.btnReports).setOnClickListener(v -> {
            if (pm.hasFeature(com.lornetor.habitify.utils.PremiumManager.Feature.REPORTS)) {
                startActivity(new android.content.Intent(getContext(),
                        com.lornetor.habitify.ui.report.ReportActivity.class));
            } else {
                showPremiumDialog("Reports & Insights");
            }
        });

        // Long-press on profile header toggles Premium (debuggable builds only)
        if ((requireContext().getApplicationInfo().flags
                & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Attached only when the app's ApplicationInfo has FLAG_DEBUGGABLE set. It flips
            // premium, reads the new value back for the toast, and calls updateAuthUI so the plan
            // badge and crown update (they show only while signed in). Returning true consumes the
            // long press.
            layoutProfileHeader.setOnLongClickListener(v -> {
                boolean wasPremium = pm.isPremium();
                pm.setPremium(!wasPremium);
                boolean nowPremium = pm.isPremium();
                android.widget.Toast.makeText(getContext(),
                        nowPremium ? "🔓 Premium ENABLED" : "🔒 Premium DISABLED",
                        android.widget.Toast.LENGTH_SHORT).show();
                updateAuthUI();
                return true;
            });
        }

        // ── Theme Picker ────────────────────────────────────────────
        com.lornetor.habitify.utils.ThemeManager tm =
                com.lornetor.habitify.utils.ThemeManager.getInstance(requireContext());
        // The label and four check marks are passed to updateThemeSelection; exactly one check is
        // shown.
        TextView tvCurrentTheme = view.findViewById(R.id.tvCurrentTheme);
        View checkDark = view.findViewById(R.id.viewThemeDarkCheck);
        View checkLight = view.findViewById(R.id.viewThemeLightCheck);
        View checkOled = view.findViewById(R.id.viewThemeOledCheck);
        View checkSerenity = view.findViewById(R.id.viewThemeSerenityCheck);

        // Highlight current theme
        updateThemeSelection(tm.getCurrentTheme(), tvCurrentTheme, checkDark, checkLight, checkOled, checkSerenity);

        // Shared by the four theme buttons. Any id that is not dark, light or OLED maps to
        // "serenity", which covers the fourth button.
        View.OnClickListener themeClickListener = tv -> {
            String theme;
            if (tv.getId() == R.id.btnThemeDark) theme = "dark";
            else if (tv.getId() == R.id.btnThemeLight) theme = "light";
            else if (tv.getId() == R.id.btnThemeOled) theme = "oled";
            else theme = "serenity";

            // Themes other than dark are premium
            if (!pm.isPremium() && !theme.equals("dark")) {
                // A free user picking any theme except dark gets the dialog, and the saved theme
                // stays unchanged.
                showPremiumDialog("Custom Themes");
                return;
            }

            // The new theme is saved first, then the activity is recreated so the theme is applied
            // again when it starts. The null check skips recreation if the fragment is detached.
            tm.setTheme(theme);
            if (getActivity() != null) getActivity().recreate();
        };

        view.findViewById(R.id.btnThemeDark).setOnClickListener(themeClickListener);
        view.findViewById(R.id.btnThemeLight).setOnClickListener(themeClickListener);
        view.findViewById(R.id.btnThemeOled).setOnClickListener(themeClickListener);
        view.findViewById(R.id.btnThemeSerenity).setOnClickListener(themeClickListener);
    }

    /**
     * Hides all four checks, then shows and tints the one for the given theme. "dark" and any
     * unknown value both fall to Dark. The casts need each check view to be an ImageView in the
     * layout, otherwise they throw ClassCastException.
     */
    private void updateThemeSelection(String theme, TextView tvLabel, View checkDark, View checkLight,
                                      View checkOled, View checkSerenity) {
        checkDark.setVisibility(View.GONE);
        checkLight.setVisibility(View.GONE);
        checkOled.setVisibility(View.GONE);
        checkSerenity.setVisibility(View.GONE);
        String label;
        switch (theme) {
            case "light":
                checkLight.setVisibility(View.VISIBLE);
                ((android.widget.ImageView) checkLight).setImageTintList(
                        android.content.res.ColorStateList.valueOf(0xFF6200EE));
                label = "Light";
                break;
            case "oled":
                checkOled.setVisibility(View.VISIBLE);
                ((android.widget.ImageView) checkOled).setImageTintList(
                        android.content.res.ColorStateList.valueOf(0xFFBB86FC));
                label = "OLED";
                break;
            case "serenity":
                checkSerenity.setVisibility(View.VISIBLE);
                ((android.widget.ImageView) checkSerenity).setImageTintList(
                        android.content.res.ColorStateList.valueOf(0xFF64B5F6));
                label = "Serenity";
                break;
            default:
                checkDark.setVisibility(View.VISIBLE);
                ((android.widget.ImageView) checkDark).setImageTintList(
                        android.content.res.ColorStateList.valueOf(0xFFBB86FC));
                label = "Dark";
                break;
        }
        // For example, theme "oled" shows "Current: OLED".
        tvLabel.setText("Current: " + label);
    }

    private void showPremiumDialog(String featureName) {
        // Passing null for the negative button only dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle("🔒 Premium Feature")
                .setMessage(featureName + " is a premium feature.\n\nUpgrade to Habitify Pro to unlock:\n• Unlimited habits\n• Analytics & heatmaps\n• Focus timer & routines\n• PDF reports & insights\n• Quit trackers\n• Home screen widget\n• Custom themes\n\nand more!")
                .setPositiveButton("Go Premium", (d, w) -> {
                    android.widget.Toast.makeText(getContext(), "Premium purchase coming soon!", android.widget.Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Maybe Later", null)
                .show();
    }

    /**
     * Has two branches. Signed in: fills the cloud card and the profile header with name, initial
     * and plan. Signed out: resets them and hides logout, its divider, the plan badge and the
     * crown.
     */
    private void updateAuthUI() {
        com.google.firebase.auth.FirebaseUser user = authManager.getCurrentUser();
        if (user != null) {
            // The title falls back to the email only when the display name is null. The header
            // below also falls back when the name is empty.
            tvCloudTitle.setText(user.getDisplayName() != null ? user.getDisplayName() : user.getEmail());
            tvCloudStatus.setText("Cloud sync active");
            ivCloudIcon.setImageResource(R.drawable.ic_check_circle);
            ivCloudIcon.setImageTintList(android.content.res.ColorStateList.valueOf(0xFF4CAF50));
            btnLogout.setVisibility(View.VISIBLE);
            viewLogoutDivider.setVisibility(View.VISIBLE);

            // Update profile header
            String displayName = "User";
            // Defaults used when both display name and email are null or empty. Otherwise the
            // initial is the upper-cased first character of the chosen text, so "river" gives "R".
            String displayInitial = "U";
            if (user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
                displayName = user.getDisplayName();
                displayInitial = displayName.substring(0, 1).toUpperCase();
            } else if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                displayName = user.getEmail();
                displayInitial = displayName.substring(0, 1).toUpperCase();
            }
            tvProfileName.setText(displayName);
            tvProfileInitial.setText(displayInitial);
            // Show plan badge
            boolean isPremium = com.lornetor.habitify.utils.PremiumManager.getInstance(requireContext()).isPremium();
            tvProfilePlan.setText(isPremium ? "Pro Plan" : "Free Plan");
            tvProfilePlan.setVisibility(View.VISIBLE);
            ivProfileCrown.setVisibility(isPremium ? View.VISIBLE : View.GONE);
        } else {
            tvCloudTitle.setText("Sign in with Google");
            tvCloudStatus.setText("Sync your data across devices");
            ivCloudIcon.setImageResource(R.drawable.ic_sync);
            ivCloudIcon.setImageTintList(android.content.res.ColorStateList.valueOf(0xFF4285F4));
            btnLogout.setVisibility(View.GONE);
            viewLogoutDivider.setVisibility(View.GONE);

            // Reset profile header
            tvProfileName.setText("Login");
            // Signed out, the header shows "Login" with no initial.
            tvProfileInitial.setText("");
            tvProfilePlan.setVisibility(View.GONE);
            ivProfileCrown.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are passed only to super.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in failed or was cancelled; that
                // case is caught below and shown as a toast.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    // The Google ID token is exchanged for a Firebase sign-in. On success the UI
                    // is refreshed, a full sync runs, and then realtime sync starts, so later
                    // cloud changes are picked up after the first sync.
                    authManager.firebaseAuthWithGoogle(account.getIdToken(), new AuthManager.AuthCallback() {
                        @Override
                        public void onSuccess(com.google.firebase.auth.FirebaseUser user) {
                            updateAuthUI();
                            habitViewModel.syncWithCloud(); // initial sync
                            habitViewModel.startRealtimeSync(); // listen to new cloud changes
                            android.widget.Toast.makeText(getContext(), "Welcome, " + user.getDisplayName(), android.widget.Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // Firebase failures are reported with the exception message; the auth
                            // UI stays in its signed-out state.
                            android.widget.Toast.makeText(getContext(), "Auth failed: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (ApiException e) {
                android.widget.Toast.makeText(getContext(), "Google sign in failed: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void seedData() {
        habitViewModel.getAllHabits().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<java.util.List<Habit>>() {
            @Override
            public void onChanged(java.util.List<Habit> habits) {
                habitViewModel.getAllHabits().removeObserver(this);
                if (habits == null || habits.isEmpty()) {
                    android.widget.Toast.makeText(getContext(), "No habits to seed!", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }

                java.util.Random random = new java.util.Random();
                java.util.Calendar cal = java.util.Calendar.getInstance();
                
                // Backdate habits created within the last 30 days to 30 days ago
                java.util.Calendar startDate = java.util.Calendar.getInstance();
                startDate.add(java.util.Calendar.DAY_OF_YEAR, -30);
                java.util.Date startDateObj = startDate.getTime();
                
                for (Habit h : habits) {
                    if (h.getCreatedDate() == null || h.getCreatedDate().after(startDateObj)) {
                        h.setCreatedDate(startDateObj);
                        habitViewModel.update(h);
                    }
                }

                // Seed 30 days of completions
                for (int i = 0; i < 30; i++) {
                    cal.add(java.util.Calendar.DAY_OF_YEAR, -1);
                    for (Habit h : habits) {
                        // 50% chance to complete the habit each day
                        if (random.nextBoolean()) {
                            com.lornetor.habitify.data.model.CompletionEntry entry = new com.lornetor.habitify.data.model.CompletionEntry(h.getId(), cal.getTime());
                            habitViewModel.insertCompletion(entry);
                        }
                    }
                }
                android.widget.Toast.makeText(getContext(), "Seeded past data & backdated habits!", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }
}
