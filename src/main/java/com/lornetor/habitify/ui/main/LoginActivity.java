/*
 * Runs sign-in in two steps: Google sign-in exchanged for a Firebase session, then a phone-number
 * step for users the server does not know yet. Any existing session is ended on creation, so each
 * visit starts fresh. After sign-in, the repository's registration check either marks the user
 * registered in shared preferences and opens MainActivity, or swaps to the phone layout.
 * Completing that step links the account on the server, sets the same flag, consumes any stored
 * invite and then opens MainActivity.
 */
package com.lornetor.habitify.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.lornetor.habitify.R;
import com.lornetor.habitify.auth.AuthManager;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code sent with the sign-in intent and matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Public so other classes can read the same preferences file and registration flag.
     */
    public static final String PREFS_NAME = "habbitify_prefs";
    public static final String PREF_IS_REGISTERED = "is_fully_registered";

    private AuthManager authManager;
    private com.lornetor.habitify.data.repository.HabitRepository habitRepository;
    
    /**
     * Only one of these two layouts is meant to be visible; showPhoneRegistrationStep swaps them.
     */
    private LinearLayout layoutGoogleSignIn;
    private LinearLayout layoutPhoneRegistration;
    private EditText etMobileNumber;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authManager = AuthManager.getInstance(this);
        habitRepository = com.lornetor.habitify.data.repository.HabitRepository.getInstance(getApplication());
        // Runs before setContentView, so whatever it sets is in place when the layout is inflated.
        com.lornetor.habitify.utils.ThemeManager.getInstance(this).applyTheme(this);
        setContentView(R.layout.activity_login);

        layoutGoogleSignIn = findViewById(R.id.layoutGoogleSignIn);
        layoutPhoneRegistration = findViewById(R.id.layoutPhoneRegistration);
        etMobileNumber = findViewById(R.id.etMobileNumber);
        progressBar = findViewById(R.id.progressBar);

        findViewById(R.id.btnGoogleSignIn).setOnClickListener(v -> {
            // The spinner is shown before the sign-in screen opens and hidden on each result path
            // in onActivityResult.
            progressBar.setVisibility(View.VISIBLE);
            startActivityForResult(authManager.getSignInIntent(), RC_SIGN_IN);
        });

        findViewById(R.id.btnCompleteRegistration).setOnClickListener(v -> {
            completeRegistration();
        });

        // Sign out any existing session so the user goes through sign-in again; a recreated screen
        // (rotation) keeps the session and returns to the phone step it was on.
        FirebaseUser currentUser = authManager.getCurrentUser();
        if (currentUser != null && savedInstanceState == null) {
            authManager.signOut();
        } else if (currentUser != null) {
            showPhoneRegistrationStep();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The Google ID token is exchanged for a Firebase user; the registration check
                    // then runs against that user's UID.
                    authManager.firebaseAuthWithGoogle(account.getIdToken(), new AuthManager.AuthCallback() {
                        @Override
                        public void onSuccess(FirebaseUser user) {
                            habitRepository.checkUserRegistration(user.getUid(), isRegistered -> {
                                // The callback result is posted to the UI thread before any view
                                // is touched.
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    // A known user skips the phone step, and the stored flag
                                    // records that registration is complete.
                                    if (isRegistered) {
                                        android.content.SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                                        prefs.edit().putBoolean(PREF_IS_REGISTERED, true).apply();
                                        startMainActivity();
                                    } else {
                                        showPhoneRegistrationStep();
                                    }
                                });
                            });
                        }

                        @Override
                        public void onFailure(Exception e) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (ApiException e) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Google sign in failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only swaps visibility; the Firebase user stays signed in, so completeRegistration can read
     * it.
     */
    private void showPhoneRegistrationStep() {
        layoutGoogleSignIn.setVisibility(View.GONE);
        layoutPhoneRegistration.setVisibility(View.VISIBLE);
    }

    /**
     * An empty or whitespace-only number is rejected before any server call. The signed-in user
     * must still exist, since the link uses its UID and email.
     */
    private void completeRegistration() {
        String phone = etMobileNumber.getText().toString().trim();
        if (phone.isEmpty()) {
            Toast.makeText(this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseUser user = authManager.getCurrentUser();
        if (user == null) {
            Toast.makeText(this, "Authentication error. Try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Disabled while linkAccount runs so repeated taps cannot send duplicate requests; it is
        // enabled again whatever the result.
        findViewById(R.id.btnCompleteRegistration).setEnabled(false);

        // A missing email is sent as an empty string, never null.
        String googleEmail = user.getEmail() != null ? user.getEmail() : "";
        String googleUserId = user.getUid();

        habitRepository.linkAccount(googleUserId, googleEmail, phone, success -> {
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnCompleteRegistration).setEnabled(true);
                if (success) {
                    android.content.SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    // The flag is stored only after the server link succeeds; on failure the user
                    // stays on the phone step and can retry.
                    prefs.edit().putBoolean(PREF_IS_REGISTERED, true).apply();
                    processPendingInviteAndStart();
                } else {
                    Toast.makeText(LoginActivity.this, "Failed to link account to server. Check connection.", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    /**
     * An invite UID saved under pending_invite_uid in the same preferences file is joined once
     * registration is done. A null or empty value counts as no invite.
     */
    private void processPendingInviteAndStart() {
        android.content.SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String pendingFriendUid = prefs.getString("pending_invite_uid", null);
        
        FirebaseUser user = authManager.getCurrentUser();
        if (pendingFriendUid != null && user != null && !pendingFriendUid.isEmpty()) {
            // User registered and has a pending link
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
            habitRepository.joinViaDeepLink(user.getUid(), pendingFriendUid, success -> {
                runOnUiThread(() -> {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                    if (success) {
                        Toast.makeText(LoginActivity.this, "Friend added successfully from link!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(LoginActivity.this, "Failed to add friend from link.", Toast.LENGTH_SHORT).show();
                    }
                    // The key is removed whether the join succeeds or fails, so an invite is
                    // attempted only once.
                    prefs.edit().remove("pending_invite_uid").apply(); // clear link
                    startMainActivity();
                });
            });
        } else {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the login screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
