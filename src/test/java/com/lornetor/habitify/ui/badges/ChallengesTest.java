/*
 * Robolectric tests of the Challenges tab and the challenge create, edit and detail screens. They
 * run against an AppServer started by each test; tearDown stops it, clears its system property and
 * signs out of Firebase. The first test walks one ordered path, and each step relies on the one
 * before: filters, validation, filling the form, the stored challenge, detail, invite, journey,
 * leaderboard and delete. The second checks that the icon sheet survives recreation and that an
 * edited challenge shows its friend even when the friend query answers last. Database reads go
 * through off, and asynchronous results are awaited with until.
 */
package com.lornetor.habitify.ui.badges;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static com.lornetor.habitify.ui.me.MeTestSupport.app;
import static com.lornetor.habitify.ui.me.MeTestSupport.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Challenge;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Friend;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.ui.add.ColorSelectionSheetFragment;
import com.lornetor.habitify.ui.add.IconSelectionSheetFragment;
import com.lornetor.habitify.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import stubs.AppServer;

/** Issue 8: the Challenges tab, creating a challenge (kept on the stand-in server) and its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTest {
    /**
     * One database instance, shared with the app, so rows the screens write can be read back here.
     */
    private final HabitDatabase db = HabitDatabase.getInstance(app());
    private AppServer server;

    @After
    public void tearDown() {
        // Both tests assign server before anything else, so it is set by the time this runs.
        server.stop();
        System.clearProperty(AppServer.PROPERTY);
        FirebaseAuth.getInstance().signOut();
    }

    private static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // Measures the list at 1080 wide and up to 5000 tall, then lays it out, so its rows exist
        // as view holders. Without layout, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static void tap(RecyclerView rv, int position) {
        row(rv, position).itemView.performClick();
    }

    /** The bottom sheet of that type the activity shows. */
    private static View sheet(CreateChallengeActivity a, Class<?> type) {
        // Idles the main looper so a sheet shown by a click is committed to the fragment manager
        // before it is searched for.
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.requireView();
        return null;
    }

    private Habit joined() throws Exception {
        // The journey habit is recognised by the name "Plank"; null means no such habit is stored.
        return off(() -> db.habitDao().getAllHabitsSync()).stream().filter(h -> "Plank".equals(h.getName())).findFirst().orElse(null);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void builtInsFiltersCreationDetailJourneyInvitesLeaderboardAndDelete() throws Exception {
        server = AppServer.start();
        signIn("ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nav_badges).performClick();
        until(() -> main.getSupportFragmentManager().findFragmentByTag("f1") != null);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("f1");
        ((TabLayout) page.requireView().findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the second tab swaps the container's fragment asynchronously, so this waits
        // for ChallengesTabFragment to be in place.
        until(() -> page.getChildFragmentManager().findFragmentById(R.id.flBadgeContainer) instanceof ChallengesTabFragment);
        View tab = page.getChildFragmentManager().findFragmentById(R.id.flBadgeContainer).requireView();
        RecyclerView list = tab.findViewById(R.id.rvChallenges);
        // The tab is ready once its three built-in challenges are listed.
        until(() -> list.getAdapter().getItemCount() == 3);
        tab.findViewById(R.id.chipCreated).performClick();
        // Nothing has been created yet, so the Created filter shows the empty layout.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutEmptyChallenges).getVisibility());
        tab.findViewById(R.id.chipSystem).performClick();
        assertEquals(3, list.getAdapter().getItemCount());

        tab.findViewById(R.id.fabAddChallenge).performClick();
        // Builds the create screen from the intent the floating button started.
        CreateChallengeActivity c = Robolectric.buildActivity(CreateChallengeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Submitting the empty form only shows a toast and leaves the screen open.
        c.findViewById(R.id.btnCreateChallenge).performClick();
        assertEquals("Please fill in all details.", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.etTitle)).setText("Plank");
        ((EditText) c.findViewById(R.id.etDescription)).setText("Hold it a minute");
        c.findViewById(R.id.llIcon).performClick();
        tap(sheet(c, IconSelectionSheetFragment.class).findViewById(R.id.rvIcons), 4); // ic_yoga
        c.findViewById(R.id.llColor).performClick();
        tap(sheet(c, ColorSelectionSheetFragment.class).findViewById(R.id.rvColors), 5); // 0xFF2196F3
        c.findViewById(R.id.rlHabitDays).performClick();
        // Answers the days picker with a result whose "summary" extra becomes the challenge's
        // frequency, as asserted below.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("summary", "3 days per week"));
        c.findViewById(R.id.rlDailyGoal).performClick();
        ShadowLooper.idleMainLooper();
        // The goal sheet is found by its "GoalSelectionSheet" tag after the looper is idled.
        View goal = ((DialogFragment) c.getSupportFragmentManager().findFragmentByTag("GoalSelectionSheet")).requireView();
        goal.findViewById(R.id.tvOptionCount).performClick();
        ((EditText) goal.findViewById(R.id.etCount)).setText("2");
        ((EditText) goal.findViewById(R.id.etUnit)).setText("sets");
        goal.findViewById(R.id.btnSaveCount).performClick();
        c.findViewById(R.id.chipEvening).performClick();
        c.findViewById(R.id.btnCreateChallenge).performClick();
        // With every field filled, creating the challenge finishes the screen.
        assertTrue(c.isFinishing());

        until(() -> off(() -> db.challengeDao().getByServerId("1")) != null); // the server's id, kept
        Challenge made = off(() -> db.challengeDao().getByServerId("1"));
        assertEquals("Plank", made.getTitle());
        assertEquals("3 days per week", made.getFrequency());
        // The chosen time-of-day chip, "Evening", ends up in the emoji field.
        assertEquals("Evening", made.getEmoji());
        tab.findViewById(R.id.chipCreated).performClick();
        // The new challenge is now the only one under the Created filter.
        assertEquals(1, list.getAdapter().getItemCount());

        tap(list, 0);
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        ChallengeDetailActivity d = Robolectric.buildActivity(ChallengeDetailActivity.class, toDetail).setup().get();
        // Only the creator has joined at first.
        until(() -> ((TextView) d.findViewById(R.id.tvParticipantCount)).getText().toString().equals("1 joined"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutGenericChallenge).getVisibility());
        assertEquals("2 sets", ((TextView) d.findViewById(R.id.tvChallengeGoal)).getText().toString());

        HabitRepository.getInstance(app()).insertFriend(new Friend("Bob", "+222"));
        until(() -> off(() -> db.friendDao().getAllFriendsSync()).size() == 1);
        d.findViewById(R.id.btnInviteFriends).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // Ticks the first and only friend, Bob, then confirms the invite.
        pick.getListView().performItemClick(null, 0, 0);
        confirm();
        // Advances the main looper's clock by two seconds so that work posted for within that time
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        until(() -> ((TextView) d.findViewById(R.id.tvParticipantCount)).getText().toString().equals("2 joined"));

        d.findViewById(R.id.btnStartJourney).performClick();
        until(() -> joined() != null);
        // The journey habit copies the challenge's time of day and icon, and leaves the emoji
        // unset.
        assertEquals("Evening", joined().getTimeOfDay());
        assertEquals(R.drawable.ic_yoga, joined().getIcon());
        assertNull(joined().getEmoji());

        // The journey's progress reaches the server's leaderboard when the detail opens again.
        HabitRepository.getInstance(app()).insertCompletion(new CompletionEntry(joined().getId(), new Date(), 2.0));
        // Reopens the detail from the same intent. The leaderboard is then expected to show that
        // progress.
        ChallengeDetailActivity again = Robolectric.buildActivity(ChallengeDetailActivity.class, toDetail).setup().get();
        RecyclerView board = again.findViewById(R.id.rvLeaderboard);
        until(() -> row(board, 0) != null && ((TextView) row(board, 0).itemView.findViewById(R.id.tvProgressValue)).getText().toString().equals("2"));
        // For the creator who has started the journey, the button reads DELETE CHALLENGE and the
        // start button is hidden.
        until(() -> ((TextView) again.findViewById(R.id.btnLeaveDelete)).getText().toString().equals("DELETE CHALLENGE")
                && again.findViewById(R.id.btnStartJourney).getVisibility() == View.GONE);
        again.findViewById(R.id.btnLeaveDelete).performClick();
        confirm();
        // Deleting removes both the stored challenge and its journey habit.
        until(() -> joined() == null && off(() -> db.challengeDao().getByServerId("1")) == null);
    }

    @Test
    public void theIconSheetOutlivesRecreationAndAnEditedChallengeGetsAFriendLoadedAfterIt() throws Exception {
        server = AppServer.start();
        ActivityController<CreateChallengeActivity> made = Robolectric.buildActivity(CreateChallengeActivity.class).setup();
        made.get().findViewById(R.id.llIcon).performClick();
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity, and the sheet is then looked up in the new instance, so
        // the fragment manager must have restored it.
        made.recreate();
        tap(sheet(made.get(), IconSelectionSheetFragment.class).findViewById(R.id.rvIcons), 4);
        // Picking the fifth icon in the restored sheet updates the large preview of the recreated
        // activity to ic_yoga.
        assertEquals(R.drawable.ic_yoga, shadowOf(((ImageView) made.get().findViewById(R.id.ivChallengeIconLarge)).getDrawable()).getCreatedFromResId());

        // Stores the friend with id 7, which the challenge below refers to.
        off(() -> { db.friendDao().insert(new Friend(7, "Bob", "+222", "accepted")); return null; });
        // Uses the challenge's row id, returned by insert, as the id to edit.
        int id = off(() -> (int) db.challengeDao().insert(new Challenge("Walk", "Daily", "WithFriend", 7, false, "", true)));
        List<Runnable> queries = new ArrayList<>(); // Room's queries held, then answered the challenge first
        // Swaps in an executor whose disk IO only collects tasks, so the queries Room starts
        // during setup wait in the list.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override public void executeOnDiskIO(Runnable r) { queries.add(r); }
            @Override public void postToMainThread(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
            @Override public boolean isMainThread() { return Looper.getMainLooper().isCurrentThread(); }
        });
        CreateChallengeActivity e = Robolectric.buildActivity(CreateChallengeActivity.class,
                new Intent().putExtra(CreateChallengeActivity.EXTRA_CHALLENGE_ID, id)).setup().get();
        // Restores the default executor before the held queries are run.
        ArchTaskExecutor.getInstance().setDelegate(null);
        // Runs the held queries newest first, each off the main thread, so the order in which
        // their results arrive is reversed.
        for (int i = queries.size() - 1; i >= 0; i--) off(Executors.callable(queries.get(i)));
        until(() -> ((TextView) e.findViewById(R.id.etTitle)).getText().toString().equals("Walk"));
        // The friend's name still appears even though the friends arrived after the challenge.
        assertEquals("Bob", ((TextView) e.findViewById(R.id.spinnerFriends)).getText().toString());
        e.findViewById(R.id.btnCreateChallenge).performClick();
        // Saving the edited challenge finishes the screen.
        assertTrue(e.isFinishing());
    }
}
