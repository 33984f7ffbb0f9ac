/*
 * Shared helpers for the Robolectric tests of several screens. They create habits and completions
 * through the app's HabitRepository, run Room queries or wipe the tables on a private
 * single-thread executor, build dates relative to today, and sign a user in with a hand-built
 * Google credential. Repository writes finish in the background, so callers follow them with
 * settle() before reading views or the database.
 */
package com.lornetor.habitify.ui.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/** Issue 9's tests: data made through the repository, waits for its background work, stand-in sign-in. */
public final class MeTestSupport {
    /**
     * Room refuses synchronous queries on the main thread by default, so db() runs them here. One
     * thread keeps the queries in the order they were submitted.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the repository's executor, Room and the main looper finish what was queued. */
    public static void settle() {
        // 25 rounds of 20 ms give background threads about half a second in all. Each round also
        // drains the main looper, so callbacks they posted run before the next wait.
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Blocks on get() until the query has run on the IO thread and returns its result. An
     * exception thrown inside the query reaches the caller wrapped in an ExecutionException.
     */
    public static <T> T db(Function<HabitDatabase, T> query) throws Exception {
        HabitDatabase db = HabitDatabase.getInstance(app());
        return IO.submit(() -> query.apply(db)).get();
    }

    /** Empties the app's tables (for a fresh pull from a server within a test). */
    public static void clearDb() throws Exception {
        // Returns null only because a Function must produce a value.
        db(d -> { d.clearAllTables(); return null; });
    }

    /**
     * Only the day and the hour are set; minutes, seconds and milliseconds keep the current time's
     * values. For example, day(1, 8) is yesterday at 08:mm.
     */
    public static Date day(int daysAgo, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    public static Habit habit(String name, int goal) {
        // Only name and goal vary. The object is returned so that callers can pass it to
        // complete(), which reads its id.
        Habit h = new Habit(name, "", "Daily", "times", goal, "good", "*", 0, 0);
        HabitRepository.getInstance(app()).insertHabit(h);
        return h;
    }

    public static void complete(Habit h, int daysAgo, int hour) {
        // Every entry stores a value of 1.0 at the chosen day and hour.
        HabitRepository.getInstance(app()).insertCompletion(new CompletionEntry(h.getId(), day(daysAgo, hour), 1.0));
    }

    /** Signs in on the Firebase Auth stand-in with an unsigned Google ID token. */
    public static FirebaseUser signIn(String name) {
        // The name serves as subject, display name and the local part of the email, so each
        // distinct name gives a distinct user.
        String claims = "{\"sub\":\"" + name + "\",\"email\":\"" + name + "@mail.example\",\"name\":\"" + name + "\"}";
        // The claims form the middle segment, URL-safe base64 without padding, as a JWT segment is
        // written.
        String token = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".x";
        // getResult() is read at once, so the sign-in task must already be complete when
        // signInWithCredential returns.
        return FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).getResult().getUser();
    }
}
