package com.lornetor.habitify.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.lornetor.habitify.R;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.PREFS_NAME, 0);
    }

    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Launches the splash and returns the screen it opens after its 800 ms. */
    private static String launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(799, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        return next(splash);
    }

    /** Login screen, Google button, the host answers with the account; waits for the server's answer. */
    private static LoginActivity signIn(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnGoogleSignIn).performClick();
        HostSignIn.answer(login, email, "Name " + email);
        waitFor(() -> login.findViewById(R.id.progressBar).getVisibility() == View.GONE);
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
    public void launchStoresInviteAndOpensLoginAfterSplash() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example/invite?uid=XYZ"));
        assertEquals(LoginActivity.class.getName(), launch(link));
        assertEquals("XYZ", prefs().getString("pending_invite_uid", null));
    }

    @Test
    public void newUserRegistersJoinsInviteAndIsKnownAfterwards() throws Exception {
        LoginActivity inviterLogin = signIn("ann@mail.example");
        register(inviterLogin, "5550100");
        waitFor(() -> MainActivity.class.getName().equals(next(inviterLogin)));
        String inviterUid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        prefs().edit().clear().putString("pending_invite_uid", inviterUid).apply();
        LoginActivity login = signIn("bob@mail.example");
        assertTrue(onPhoneStep(login));
        register(login, "  ");
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        register(login, "5550199");
        waitFor(() -> MainActivity.class.getName().equals(next(login)));
        assertEquals("Friend added successfully from link!", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("pending_invite_uid", null));
        assertTrue(prefs().getBoolean(LoginActivity.PREF_IS_REGISTERED, false));

        assertEquals(MainActivity.class.getName(), launch(new Intent()));

        LoginActivity again = signIn("bob@mail.example");
        assertFalse(onPhoneStep(again));
        assertEquals(MainActivity.class.getName(), next(again));
    }

    @Test
    public void failedSignInOrServerLinkIsReported() throws Exception {
        LoginActivity cancelled = signIn(null);
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnGoogleSignIn).performClick();
        Intent badToken = HostSignIn.accountResult("eve@mail.example", "Eve", "not-a-token");
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, -1, badToken);
        waitFor(() -> "Authentication failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        LoginActivity offline = signIn("carl@mail.example");
        server.stop();
        register(offline, "5550123");
        waitFor(() -> "Failed to link account to server. Check connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(onPhoneStep(offline));
        assertNull(next(offline));
        assertFalse(prefs().getBoolean(LoginActivity.PREF_IS_REGISTERED, false));
        assertFalse(onPhoneStep(cancelled));
    }
}
