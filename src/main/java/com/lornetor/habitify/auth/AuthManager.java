/*
 * Signs a user in with Google, turns that account into a Firebase session, and reports or clears
 * the session. A caller starts the activity from getSignInIntent, takes the Google account's ID
 * token from its result and passes it to firebaseAuthWithGoogle, whose callback gets the signed-in
 * user or the failure. isSignedIn and getCurrentUser only read the user FirebaseAuth currently
 * holds, so they change only after that exchange succeeds or after signOut.
 */
package com.lornetor.habitify.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lornetor.habitify.R;

/**
 * Google sign-in exchanged for a Firebase session. The session itself lives in FirebaseAuth, so
 * every instance sees the same user.
 */
public class AuthManager {

    public interface AuthCallback {
        void onSuccess(FirebaseUser user);

        void onFailure(Exception e);
    }

    private final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    private final GoogleSignInClient googleSignInClient;

    private AuthManager(Context context) {
        // requestIdToken with the web client id makes the Google sign-in result carry the ID token
        // that firebaseAuthWithGoogle needs; without it there would be no token to exchange.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    public static AuthManager getInstance(Context context) {
        // Each call builds a new instance with a new Google client. The application context is
        // passed on, not the caller's activity.
        return new AuthManager(context.getApplicationContext());
    }

    public boolean isSignedIn() {
        return getCurrentUser() != null;
    }

    public FirebaseUser getCurrentUser() {
        return firebaseAuth.getCurrentUser();
    }

    public Intent getSignInIntent() {
        return googleSignInClient.getSignInIntent();
    }

    /** Callbacks run on the main thread, where the task's listeners are delivered. */
    public void firebaseAuthWithGoogle(String idToken, AuthCallback callback) {
        // The null second argument is the access token, so only the ID token goes into the
        // credential.
        firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        callback.onSuccess(task.getResult().getUser());
                    } else {
                        callback.onFailure(task.getException());
                    }
                });
    }

    public void signOut() {
        // Both sessions are cleared. Firebase's current user becomes null at once, but the Google
        // client's sign-out runs as a task that is not awaited here.
        firebaseAuth.signOut();
        googleSignInClient.signOut();
    }
}
