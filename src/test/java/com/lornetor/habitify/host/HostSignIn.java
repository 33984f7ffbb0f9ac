package com.lornetor.habitify.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The host's part of Google sign-in, done on a device by Google Play services: it answers the
 * sign-in intent an activity started with the chosen account, as play-services-auth reads it
 * (a GoogleSignInAccount under the extra "googleSignInAccount", built from the library's own
 * JSON form). The account's ID token is a JWT naming the account (sub, email, name).
 */
public final class HostSignIn {
    private HostSignIn() {
    }

    /** Answers the sign-in request the activity started; a null email is a cancelled sign-in. */
    public static void answer(Activity activity, Intent request, String email, String name) throws Exception {
        Intent result = email == null ? null : accountResult(email, name, jwt(email, name));
        shadowOf(activity).receiveResult(request, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    public static Intent accountResult(String email, String name, String idToken) throws Exception {
        String id = Integer.toUnsignedString(email.hashCode());
        JSONObject json = new JSONObject().put("id", id).put("tokenId", idToken).put("email", email)
                .put("displayName", name).put("obfuscatedIdentifier", id).put("grantedScopes", new JSONArray())
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()));
    }

    static String jwt(String email, String name) throws Exception {
        JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com")
                .put("sub", Integer.toUnsignedString(email.hashCode())).put("email", email).put("name", name);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
