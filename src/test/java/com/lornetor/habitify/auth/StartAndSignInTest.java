/*
 * Robolectric tests of the start-up and sign-in path against a local stub server: the splash
 * routes an invite link to login and keeps the inviter's uid, a new Google account must give a
 * phone number before reaching the main screen, and failures show toasts. Helpers drive each step:
 * launch runs the splash's delay, signIn taps the button and feeds the host's answer back, and
 * register fills the phone field and submits. Each test starts with a fresh server and no Firebase
 * user, and state carries between steps through the login SharedPreferences.
 */
package com.lornetor.habitify.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.lornetor.habitify.R;
import com.lornetor.habitify.Waits;
import com.lornetor.habitify.host.HostSignIn;
import com.lornetor.habitify.ui.main.LoginActivity;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.ui.main.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    private static final String MAIN = MainActivity.class.getName();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Signing out here means no account from an earlier test is still signed in.
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PREFS_NAME, 0);
    }

    /**
     * Pops the next activity the given screen started and returns its class name, or null if it
     * started none; each call consumes one.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Launches the splash; returns the screen it opens after its 800 ms. */
    private static String launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Advancing the main looper 800 ms lets the splash's delayed navigation fire.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        return next(splash);
    }

    /** Taps Google sign-in; the host answers with the account (email null: cancelled). */
    private static LoginActivity signIn(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnGoogleSignIn).performClick();
        HostSignIn.answer(login, shadowOf(login).getNextStartedActivity(), email, email);
        // Sign-in counts as done once the progress bar is gone again.
        Waits.until(() -> login.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return login;
    }

    private static boolean onPhoneStep(LoginActivity login) {
        return login.findViewById(R.id.layoutPhoneRegistration).getVisibility() == View.VISIBLE;
    }

    private static void register(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.etMobileNumber)).setText(phone);
        login.findViewById(R.id.btnCompleteRegistration).performClick();
    }

    @Test
    public void launchStoresInviteAndOpensLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/invite?uid=XYZ"));
        assertEquals(LoginActivity.class.getName(), launch(link));
        // The uid query value of the link is saved as the pending invite.
        assertEquals("XYZ", prefs().getString("pending_invite_uid", null));
    }

    @Test
    public void newUserRegistersJoinsInviteOnceAndIsKnownAfterwards() throws Exception {
        LoginActivity inviter = signIn("ann@mail.example");
        register(inviter, "5550100");
        Waits.until(() -> MAIN.equals(next(inviter)));
        // Clears the first user's saved state and plants their Firebase uid as the pending invite,
        // as the invite link would.
        prefs().edit().clear().putString("pending_invite_uid", FirebaseAuth.getInstance().getCurrentUser().getUid()).apply();

        LoginActivity login = signIn("bob@mail.example");
        assertTrue(onPhoneStep(login));
        // A phone made only of spaces is refused with a toast, and the screen stays.
        register(login, "  ");
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        register(login, "5550199");
        Waits.until(() -> MAIN.equals(next(login)));
        assertEquals("Friend added successfully from link!", ShadowToast.getTextOfLatestToast());
        // The invite is used once: after the friend is added, the pending uid is removed.
        assertNull(prefs().getString("pending_invite_uid", null));

        // With the registration saved, a plain launch goes straight to the main screen.
        assertEquals(MAIN, launch(new Intent()));
        LoginActivity again = signIn("bob@mail.example");
        // A known account skips the phone step and opens the main screen at once.
        assertFalse(onPhoneStep(again));
        assertEquals(MAIN, next(again));
    }

    @Test
    public void failedSignInOrServerLinkIsReported() throws Exception {
        signIn(null);
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnGoogleSignIn).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                HostSignIn.accountResult("eve@mail.example", "Eve", "not-a-token"));
        Waits.until(() -> "Authentication failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        LoginActivity offline = signIn("carl@mail.example");
        // Stopping the server after sign-in but before registering makes the account link call
        // fail.
        server.stop();
        register(offline, "5550123");
        Waits.until(() -> "Failed to link account to server. Check connection.".equals(ShadowToast.getTextOfLatestToast()));
        // On link failure the phone step stays open, no screen starts and the registered flag
        // stays unset.
        assertTrue(onPhoneStep(offline));
        assertNull(next(offline));
        assertFalse(prefs().getBoolean(LoginActivity.PREF_IS_REGISTERED, false));
    }
}
