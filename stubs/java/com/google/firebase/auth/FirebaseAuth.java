// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): a plain
// sign-in session kept in memory. A Google ID token (a JWT) is read for its subject, email and
// name; the Firebase uid is derived from the Google subject, so one Google account keeps one uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            String[] parts = credential.idToken.split("\\.");
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            String sub = claims.getString("sub");
            String uid = UUID.nameUUIDFromBytes(("google:" + sub).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            FirebaseUser user = new FirebaseUser(uid, claims.optString("email", null), claims.optString("name", null));
            currentUser = user;
            return Tasks.forResult(new AuthResult(user));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Invalid Google ID token", e));
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
