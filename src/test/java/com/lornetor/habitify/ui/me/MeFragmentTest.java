/*
 * Hosts MeFragment in a bare AppCompatActivity and checks the account card, cloud sync, sign-out,
 * themes, share, rate, feedback, backup and CSV export. next() takes the next started intent from
 * the shadow application and removes it, so assertNull(next()) proves nothing else was started.
 * The light theme and the export act only after PremiumManager is set to premium. Teardown signs
 * out of Firebase.
 */
package com.lornetor.habitify.ui.me;

import static com.lornetor.habitify.ui.me.MeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.main.LoginActivity;
import com.lornetor.habitify.utils.PremiumManager;
import com.lornetor.habitify.utils.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
    }

    private void show() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFragment()).commitNow();
        settle();
    }

    private String text(int id) {
        return ((TextView) host.get().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        host.get().findViewById(id).performClick();
    }

    private static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void accountShowsUserSyncsFromCloudAndSignsOut() throws Exception {
        FirebaseUser user = signIn("Ann");
        Habit cloud = new Habit("Cloud habit", "", "Daily", "times", 1, "good", "*", 0, 0);
        // The habit is written to Firestore under the user's habits before the fragment is shown,
        // so Cloud Sync can pull it into the local database.
        FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .collection("habits").document(cloud.getId()).set(cloud);
        show();
        assertEquals("Ann", text(R.id.tvProfileName));
        assertEquals("Free Plan", text(R.id.tvProfilePlan));

        click(R.id.btnCloudSync);
        settle();
        assertEquals("Cloud habit", db(d -> d.habitDao().getHabitByIdSync(cloud.getId())).getName());

        // The flag is saved as true and read back with a default of true, so only a stored false
        // passes after logout.
        app().getSharedPreferences("habbitify_prefs", 0).edit().putBoolean("is_fully_registered", true).commit();
        click(R.id.btnLogout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(app().getSharedPreferences("habbitify_prefs", 0).getBoolean("is_fully_registered", true));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void themesShareRateFeedbackAndBackup() {
        show();
        // Without premium, the light theme opens a dialog and leaves the theme dark. The dialog
        // title must not use the dark window's white text.
        click(R.id.btnThemeLight);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertNotEquals(0xFFFFFFFF, title.getCurrentTextColor()); // not the dark window's white on the light dialog
        assertEquals("dark", ThemeManager.getInstance(app()).getCurrentTheme());
        PremiumManager.getInstance(app()).setPremium(true);
        click(R.id.btnThemeLight);
        settle();
        assertEquals("Current: Light", text(R.id.tvCurrentTheme));

        click(R.id.btnShare);
        // The share intent is wrapped in a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://app-site.example"));

        click(R.id.btnRateUs);
        settle();
        Fragment sheet = host.get().getSupportFragmentManager().findFragmentByTag("RateUs");
        sheet.requireView().findViewById(R.id.btnRate).performClick();
        // The rate button opens a link ending with the app's package id, and the sheet is
        // dismissed afterwards.
        assertTrue(next().getDataString().endsWith("id=" + app().getPackageName()));
        settle();
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("RateUs"));

        click(R.id.btnBackup);
        assertEquals("Backup & Restore coming soon!", ShadowToast.getTextOfLatestToast());

        click(R.id.btnFeedback);
        // The feedback screen is started from the intent Me fired. Sending empty text starts
        // nothing. Sending real text starts a chooser carrying it and finishes the screen.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next()).setup().get();
        feedback.findViewById(R.id.btnSend).performClick();
        assertNull(next());
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Love the streaks");
        feedback.findViewById(R.id.btnSend).performClick();
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Love the streaks", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void csvExportFromMeIsPremiumAndSharesOnce() throws Exception {
        Habit walk = habit("Walk", 1);
        complete(walk, 0, 9);
        settle();
        show();
        click(R.id.btnExportData);
        // Without premium the export starts nothing.
        assertNull(next());
        PremiumManager.getInstance(app()).setPremium(true);
        click(R.id.btnExportData);
        settle();
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A later completion must not start a second share, so the export shares once per request.
        complete(walk, 1, 9);
        settle();
        assertNull(next());
    }
}
