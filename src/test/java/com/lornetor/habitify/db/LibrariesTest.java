/*
 * Runs three separate checks of the shared libraries. The first opens the shared SQLDelight
 * database through AndroidDatabaseDriverFactory and reads rows back through the generated habit,
 * completion and routine queries. The second calls AppServer through ApiClient's Ktor client and
 * checks the status codes for missing and unknown users. The third asks fetchHealthMetric for a
 * value from a provider the test supplies. Suspend functions are called from Java through
 * Waits.suspend, which hands each lambda a continuation to pass on.
 */
package com.lornetor.habitify.db;

import static org.junit.Assert.*;

import android.app.Application;

import com.lornetor.habitify.Waits;
import com.lornetor.habitify.health.HealthBridgeKt;
import com.lornetor.habitify.health.HealthDataProvider;
import com.lornetor.habitify.health.HealthMetric;
import com.lornetor.habitify.network.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import io.ktor.client.request.BuildersKt;
import io.ktor.client.request.UtilsKt;
import io.ktor.client.statement.HttpResponse;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import stubs.AppServer;

/** Issue 11: the shared SQLDelight database, the Ktor ApiClient and the health bridge. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    @Test
    public void sharedDatabaseOpensAndRunsItsHabitCompletionAndRoutineQueries() {
        Application app = RuntimeEnvironment.getApplication();
        HabitLoopDatabase db = DatabaseFactoryKt.createDatabase(new AndroidDatabaseDriverFactory(app));
        // The arguments follow the generated column order by position, so any change to the habits
        // schema means editing this list.
        db.getHabitsQueries().insert(new Habits("h1", "Read", null, "Everyday", 0L, 0, 0, "pages", 10, "regular",
                "Morning", "📖", 0, 0, 0, null, null, null, "OFF", null, 0, 0, 1, 0, null, 0.0, 0, "none", 1, 0,
                0.0, "USD", "", 0, 0, "", "", "", 0, 4, 25));
        db.getCompletionsQueries().insert(new Completions("c1", "h1", 1000L, 2.0, null, 1, 0));
        db.getRoutinesQueries().insert(new Routines("r1", "Mornings", "morning", "[\"h1\"]", 1, 0));
        // Each select uses executeAsOne, which also checks that exactly one row matches.
        assertEquals("Read", db.getHabitsQueries().selectById("h1").executeAsOne().getName());
        assertEquals(2.0, db.getCompletionsQueries().selectByHabitId("h1").executeAsOne().getValue_(), 0.0);
        assertEquals("Mornings", db.getRoutinesQueries().selectByType("morning").executeAsOne().getName());
        // Shows that the factory opened a file-backed database under the app's databases
        // directory, not an in-memory one.
        assertTrue(app.getDatabasePath("habitloop_shared.db").exists());
    }

    /**
     * Sends a GET with ApiClient's shared HttpClient and adds a Bearer header only when a token is
     * given. The builder lambda returns Unit.INSTANCE because the Kotlin block it stands for
     * returns Unit.
     */
    private static HttpResponse get(String url, String token) throws Exception {
        return Waits.suspend((scope, c) -> BuildersKt.get(ApiClient.INSTANCE.getHttpClient(), url, b -> {
            if (token != null) UtilsKt.header(b, "Authorization", "Bearer " + token);
            return Unit.INSTANCE;
        }, (Continuation<? super HttpResponse>) c));
    }

    @Test
    public void apiClientReachesTheServerThroughSocialAndChallengeUrls() throws Exception {
        AppServer server = AppServer.start();
        try {
            // A three-part, dot-separated token whose middle part is URL-safe Base64 of
            // {"user_id":"u1"}. The 404 below shows the server took it as a signed-in u1 who has
            // no user record, rather than rejecting it with 401.
            String token = "h." + Base64.getUrlEncoder().encodeToString("{\"user_id\":\"u1\"}".getBytes(StandardCharsets.UTF_8)) + ".s";
            assertEquals(401, get(ApiClient.INSTANCE.socialUrl("user"), null).getStatus().getValue());
            assertEquals(404, get(ApiClient.INSTANCE.socialUrl("user"), token).getStatus().getValue()); // not registered
            // Challenge URLs need a token just as social ones do.
            assertEquals(401, get(ApiClient.INSTANCE.challengeUrl("1/leaderboard"), null).getStatus().getValue());
        } finally {
            server.stop();
        }
    }

    @Test
    public void fetchHealthMetricAsksTheCallersProvider() throws Exception {
        HealthDataProvider provider = new HealthDataProvider() {
            @Override public boolean isAvailable() { return true; }
            // Returns its value directly instead of suspending, which a suspend function may do.
            // For the call below, (5000 - 1000) / 10.0 = 400.0.
            @Override public Object fetchMetric(String type, long startMs, long endMs, Continuation<? super Double> c) {
                return type.equals("steps") ? (endMs - startMs) / 10.0 : 0.0;
            }
        };
        HealthMetric metric = Waits.suspend((scope, c) -> HealthBridgeKt.fetchHealthMetric(provider, "steps", 1000L, 5000L,
                (Continuation<? super HealthMetric>) c));
        // The metric carries the type, the value worked out above, and endMs (5000) as its
        // timestamp.
        assertEquals(new HealthMetric("steps", 400.0, 5000L), metric);
    }
}
