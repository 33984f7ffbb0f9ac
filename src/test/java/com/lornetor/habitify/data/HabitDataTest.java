/*
 * Robolectric tests of the data layer as the app uses it: HabitRepository's asynchronous writes,
 * its LiveData reads and the DAOs' synchronous queries, for habits, completions, skips, credit
 * packs, notes, reminders, routines, challenges, friends and blocked apps. A write goes through
 * the repository, and flush() waits until its executor has run it. Then off() reads back on a
 * background thread, or value() collects a LiveData emission by pumping the main looper. Names and
 * ids are made unique with UUIDs, and checks filter by id, because rows from other tests may share
 * the database.
 */
package com.lornetor.habitify.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.*;
import com.lornetor.habitify.data.repository.HabitRepository;
import com.lornetor.habitify.utils.SkipCreditManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;

/** The data jobs through HabitRepository and the DAOs, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class HabitDataTest {
    /**
     * One background thread serves every direct read, so those reads run one at a time and never
     * on the test's main thread.
     */
    private static final ExecutorService BG = Executors.newSingleThreadExecutor();
    private HabitRepository repo;
    private HabitDatabase db;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        repo = HabitRepository.getInstance(app);
        db = HabitDatabase.getInstance(app);
    }

    /** Waits for the repository's queued writes (its executor runs tasks in order). */
    private void flush() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // An empty-contact lookup is queued behind the writes already submitted, and its callback
        // runs only after them; the answer itself is ignored.
        repo.getFriendByContactInfo("", f -> done.countDown());
        // Five seconds without the callback fails the test rather than letting it hang.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Room refuses queries on the main thread, which is the test's thread. */
    static <T> T off(Callable<T> c) throws Exception {
        return BG.submit(c).get(5, TimeUnit.SECONDS);
    }

    /**
     * Returns the value a LiveData emits: it observes forever, pumps the main looper in 20 ms
     * steps up to 250 times (about 5 s) until the first emission, then removes the observer.
     */
    static <T> T value(LiveData<T> live) throws Exception {
        AtomicReference<T> ref = new AtomicReference<>();
        CountDownLatch got = new CountDownLatch(1);
        Observer<T> o = v -> { ref.set(v); got.countDown(); };
        live.observeForever(o);
        for (int i = 0; i < 250 && got.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        live.removeObserver(o);
        // No emission in that time fails with a clear message instead of returning null, so a null
        // result means the LiveData emitted null.
        assertEquals("LiveData emitted", 0, got.getCount());
        return ref.get();
    }

    private Habit habit(String name) throws Exception {
        // A UUID suffix keeps the name unique, so name lookups cannot hit another test's habit.
        Habit h = new Habit(name + UUID.randomUUID(), "", "Everyday", "times", 1, "good", "", 0, 0);
        repo.insertHabit(h);
        flush();
        return h;
    }

    @Test
    public void habitsInsertUpdateAndSoftDeleteHidesThemEverywhere() throws Exception {
        Habit older = new Habit("Old" + UUID.randomUUID(), "", "Everyday", "times", 1, "good", "", 0, 0);
        // Created at time zero so it is certainly older than the habit made next.
        older.setCreatedDate(new Date(0));
        repo.insertHabit(older);
        Habit h = habit("Read");
        assertEquals(h.getName(), value(repo.getHabitByName(h.getName())).getName());
        h.setGoal(5);
        repo.updateHabit(h);
        flush();
        assertEquals(5, off(() -> db.habitDao().getHabitByIdSync(h.getId())).getGoal());
        List<Habit> all = off(() -> db.habitDao().getAllHabitsSync());
        // getAllHabitsSync orders newest first, so the habit made now comes before the epoch one.
        assertTrue("newest first", indexOf(all, h) < indexOf(all, older));

        CompletionEntry done = new CompletionEntry(h.getId(), new Date(), 1.0);
        repo.insertCompletion(done);
        // Deletes right after queuing the completion; the queue runs them in order, so the delete
        // sees the completion.
        repo.deleteHabit(h);
        flush();
        assertNull(off(() -> db.habitDao().getHabitByIdSync(h.getId())));
        assertNull(value(repo.getHabitById(h.getId())));
        assertNull(value(repo.getHabitByName(h.getName())));
        assertEquals(-1, indexOf(value(repo.getAllHabits()), h));
        assertEquals(-1, indexOf(off(() -> db.habitDao().getActiveHabitsList()), h));
        // The delete is soft: the row still comes back from the modified-since query with its
        // deleted flag set, while every other read hides it and its completions are gone.
        assertTrue(off(() -> db.habitDao().getHabitsModifiedSince(0)).stream().anyMatch(x -> x.getId().equals(h.getId()) && x.isDeleted()));
        assertTrue(off(() -> db.completionDao().getAllCompletionsSync()).stream().noneMatch(c -> c.getId().equals(done.getId())));
    }

    /**
     * Finds a habit by id rather than by object, returning -1 when it is absent.
     */
    private static int indexOf(List<Habit> list, Habit h) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getId().equals(h.getId())) return i;
        return -1;
    }

    @Test
    public void completionsAreOnePerHabitAndDayAndFoundByDay() throws Exception {
        Habit h = habit("Run");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 9);
        repo.insertCompletion(new CompletionEntry(h.getId(), cal.getTime(), 1.0));
        cal.set(Calendar.HOUR_OF_DAY, 19);
        // A second entry on the same day at 19:00 replaces the 9:00 one: one row remains, with
        // value 3.0.
        repo.insertCompletion(new CompletionEntry(h.getId(), cal.getTime(), 3.0));
        flush();
        // Truncates to local midnight, the date the day lookup is given.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date midnight = cal.getTime();
        assertEquals(1, value(repo.getCompletionsForHabit(h.getId())).size());
        CompletionEntry today = off(() -> db.completionDao().getCompletionForDate(h.getId(), midnight));
        assertEquals(3.0, today.getValue(), 0);
        // The next midnight belongs to the next day and finds nothing.
        cal.add(Calendar.DAY_OF_YEAR, 1);
        assertNull(off(() -> db.completionDao().getCompletionForDate(h.getId(), cal.getTime())));

        repo.deleteCompletion(today);
        flush();
        assertNull(off(() -> db.completionDao().getCompletionForDate(h.getId(), midnight)));
    }

    @Test
    public void aDaysCompletionsStartAtItsMidnightAndEndBeforeTheNext() throws Exception {
        Habit h = habit("Yoga");
        Calendar now = Calendar.getInstance();
        // Building from year, month and day only gives today's local midnight exactly.
        Calendar cal = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        Date midnight = cal.getTime();
        repo.insertCompletion(new CompletionEntry(h.getId(), midnight, 1.0));
        cal.add(Calendar.DAY_OF_YEAR, 1);
        repo.insertCompletion(new CompletionEntry(h.getId(), cal.getTime(), 1.0));
        flush();
        // There are rows at this midnight and at the next; the day query returns only the first,
        // so a day runs from its midnight up to, but not including, the next.
        List<CompletionEntry> day = off(() -> db.completionDao().getCompletionsForDateSync(h.getId(), midnight));
        assertEquals(1, day.size());
        assertEquals(midnight, day.get(0).getCompletionDate());
    }

    @Test
    public void loadedRowsKeepTheirStoredUpdateTime() throws Exception {
        Habit h = new Habit("Tea" + UUID.randomUUID(), "", "Everyday", "times", 1, "good", "", 0, 0);
        h.setLastUpdated(1000);
        CompletionEntry c = new CompletionEntry(h.getId(), new Date(), 1.0);
        c.setLastUpdated(1000);
        String type = "tea" + UUID.randomUUID();
        Routine r = new Routine("Tea", type, "[]", "", 0);
        r.setLastUpdated(1000);
        // Inserted straight through the DAOs, so no repository code sets the update time.
        off(() -> { db.habitDao().insert(h); db.completionDao().insert(c); db.routineDao().insert(r); return null; });
        // Reads through LiveData and through sync queries all keep the stored 1000, so loading
        // does not rewrite it.
        assertEquals(1000, value(repo.getRoutinesByType(type)).get(0).getLastUpdated());
        assertEquals(1000, off(() -> db.habitDao().getHabitByIdSync(h.getId())).getLastUpdated());
        assertEquals(1000, off(() -> db.completionDao().getAllCompletionsSync()).stream()
                .filter(x -> x.getId().equals(c.getId())).findFirst().get().getLastUpdated());
    }

    @Test
    public void aClearedViewModelStopsObservingTheData() {
        ViewModelStore store = new ViewModelStore();
        HabitViewModel vm = new ViewModelProvider(store,
                ViewModelProvider.AndroidViewModelFactory.getInstance(RuntimeEnvironment.getApplication())).get(HabitViewModel.class);
        // The view model itself observes its habits LiveData while alive; clearing the store must
        // remove that observer.
        assertTrue(vm.getAllHabits().hasObservers());
        store.clear();
        assertFalse(vm.getAllHabits().hasObservers());
    }

    @Test
    public void skipsAndCreditPacks() throws Exception {
        Habit h = habit("Swim");
        HabitSkipEntry skip = new HabitSkipEntry(h.getId(), new Date());
        repo.insertSkip(skip);
        flush();
        // getSkipsForHabitSync is blocking, so it goes through off.
        assertEquals(1, off(() -> repo.getSkipsForHabitSync(h.getId())).size());
        assertTrue(value(repo.getAllSkips()).stream().anyMatch(s -> s.getId().equals(skip.getId())));
        repo.deleteSkip(skip);
        flush();
        assertEquals(0, value(repo.getSkipsForHabit(h.getId())).size());

        SkipCreditManager credits = SkipCreditManager.getInstance(RuntimeEnvironment.getApplication());
        // Counts are taken relative to the credits already there, which other tests may have
        // added.
        int before = off(credits::getAvailableCreditsCount);
        long now = System.currentTimeMillis();
        // Of the three packs, the one whose expiry was 1 s ago does not count: 2 + 4 = 6 new
        // credits.
        repo.insertSkipCreditPack(new SkipCreditPack(UUID.randomUUID().toString(), "ALLOWANCE", 2, 2, now, null));
        repo.insertSkipCreditPack(new SkipCreditPack(UUID.randomUUID().toString(), "PURCHASED", 3, 3, now, now - 1000));
        repo.insertSkipCreditPack(new SkipCreditPack(UUID.randomUUID().toString(), "PURCHASED", 4, 4, now, now + 86_400_000L));
        flush();
        assertEquals("allowance (no expiry) and the unexpired pack count", before + 6, (int) off(credits::getAvailableCreditsCount));
        // Consuming one credit succeeds and lowers the count by one, to before + 5.
        assertTrue(off(credits::consumeCredit));
        flush();
        assertEquals(before + 5, (int) off(credits::getAvailableCreditsCount));
    }

    @Test
    public void notesAndReminders() throws Exception {
        Habit h = habit("Walk");
        HabitNote note = new HabitNote(h.getId(), "Plan", "text");
        repo.insertNote(note);
        flush();
        assertEquals("Plan", value(repo.getNotesForHabit(h.getId())).get(0).getTitle());
        repo.deleteNote(note);
        flush();
        assertNull(value(repo.getNoteById(note.getId())));

        h.setReminderEnabled(true);
        h.setReminderSound("chime");
        // A JSON list gives one reminder per listed time.
        assertEquals(Arrays.asList("07:30", "21:00"), reminderTimes(h, "[\"07:30\",\"21:00\"]"));
        // INTERVAL:3 gives one reminder every three hours: five of them, from 08:00 to 20:00.
        assertEquals(Arrays.asList("08:00", "11:00", "14:00", "17:00", "20:00"), reminderTimes(h, "INTERVAL:3"));
        // Each update replaces the earlier reminders, so a plain time leaves just that one.
        assertEquals(Collections.singletonList("09:15"), reminderTimes(h, "09:15"));
        // The remaining reminder carries the habit's sound as its sound URI and is listed among
        // the active reminders.
        HabitReminder r = off(() -> db.habitReminderDao().getRemindersForHabitSync(h.getId())).get(0);
        assertEquals("chime", r.getSoundUri());
        assertTrue(off(() -> db.habitReminderDao().getAllActiveReminders()).stream().anyMatch(x -> x.getId().equals(r.getId())));
        h.setReminderEnabled(false);
        // Turning reminders off removes them all.
        assertEquals(Collections.emptyList(), reminderTimes(h, "09:15"));
    }

    /**
     * Saves a reminder setting through updateHabit, waits for it, and returns the habit's reminder
     * times sorted so that order does not matter.
     */
    private List<String> reminderTimes(Habit h, String setting) throws Exception {
        h.setReminderTime(setting);
        repo.updateHabit(h);
        flush();
        List<String> times = new ArrayList<>();
        for (HabitReminder r : off(() -> db.habitReminderDao().getRemindersForHabitSync(h.getId()))) times.add(r.getTime());
        Collections.sort(times);
        return times;
    }

    @Test
    public void routinesChallengesAndFriends() throws Exception {
        String type = "morning" + UUID.randomUUID();
        repo.insertRoutine(new Routine("Morning", type, "[]", "", 0));
        flush();
        assertEquals("Morning", value(repo.getRoutinesByType(type)).get(0).getName());

        Challenge c = new Challenge("Plank", "", "Lone", 0, false, null, true);
        repo.insertChallenge(c);
        flush();
        // Insert writes the generated id back into the same Challenge object.
        assertTrue(c.getId() > 0);
        String serverId = UUID.randomUUID().toString();
        c.setServerId(serverId);
        repo.updateChallenge(c);
        flush();
        // The server id set by the update finds the same local row.
        assertEquals(c.getId(), off(() -> db.challengeDao().getByServerId(serverId)).getId());

        String phone = "+1555" + UUID.randomUUID();
        repo.insertFriend(new Friend("Ann", phone));
        AtomicReference<Friend> found = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The lookup answers through a callback, so a latch carries the result back.
        repo.getFriendByContactInfo(phone, f -> { found.set(f); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("Ann", found.get().getName());
    }

    @Test
    public void blockedAppsCountOnlyForEnabledLiveHabits() throws Exception {
        Habit on = habit("Focus");
        // Only this habit turns blocking on; the second habit gets a blocked app but keeps
        // blocking off.
        on.setAppBlockingEnabled(true);
        repo.updateHabit(on);
        Habit off = habit("Free");
        repo.replaceBlockedAppsForHabit(on.getId(), Collections.singletonList(new BlockedApp(on.getId(), "pkg.on." + on.getId(), "On")));
        repo.insertBlockedApp(new BlockedApp(off.getId(), "pkg.off." + off.getId(), "Off"));
        flush();
        assertEquals(1, value(repo.getBlockedAppsForHabit(on.getId())).size());
        // Only the enabled habit's package is returned for the two habits.
        assertEquals(Collections.singletonList("pkg.on." + on.getId()), blockedFor(on, off));
        repo.deleteHabit(on);
        flush();
        // After the soft delete, its apps drop out of the list too.
        assertEquals(Collections.emptyList(), blockedFor(on, off));
    }

    /**
     * Filters the global list down to the given habits' packages, keeping list order, since other
     * tests' rows may be in it.
     */
    private List<String> blockedFor(Habit... habits) throws Exception {
        List<String> pkgs = new ArrayList<>();
        for (BlockedApp a : off(() -> db.blockAppDao().getAllBlockedAppsForEnabledHabitsSync()))
            for (Habit h : habits) if (a.getHabitId().equals(h.getId())) pkgs.add(a.getPackageName());
        return pkgs;
    }
}
