/*
 * Drives the watch sync under Robolectric. A habit inserted through MainActivity's HabitViewModel
 * must appear in WatchDataLayer's "/habit_list" data map. "/toggle_habit" messages sent to
 * WearMessageListenerService must flip its completion in both the database and that map. A
 * "/request_sync" message must republish a change written straight through the DAO. Map keys carry
 * the habit's position as a suffix, and here the only habit is at index 0.
 */
package com.lornetor.habitify.wear;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static org.junit.Assert.*;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.wearable.DataMap;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import stubs.WatchDataLayer;

/** Issue 11: the habit list on the watch (through the data-layer stand-in) and the watch's messages. */
@RunWith(RobolectricTestRunner.class)
public class WearTest {

    @Test
    public void habitsArePublishedOnEveryChangeAndWatchMessagesToggleAndResync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HabitDatabase db = HabitDatabase.getInstance(app);
        WatchDataLayer watch = WatchDataLayer.getInstance(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Habit read = new Habit("Read", "Ten pages", "Everyday", "times", 1, "regular", "📖", 0, 0xFF2196F3);
        new ViewModelProvider(main.get()).get(HabitViewModel.class).insert(read);
        // The condition checks that the map exists before reading it, and waits for this habit's
        // id at index 0 rather than for any earlier list.
        until(() -> watch.getDataMap("/habit_list") != null && read.getId().equals(watch.getDataMap("/habit_list").getString("id_0")));
        DataMap list = watch.getDataMap("/habit_list");
        assertEquals(1, list.getInt("habit_count"));
        assertEquals("Read", list.getString("title_0"));
        assertEquals("Ten pages", list.getString("desc_0"));
        // The last Habit constructor argument comes back as color_0.
        assertEquals(0xFF2196F3, list.getInt("color_0"));
        assertFalse(list.getBoolean("completed_0"));

        WearMessageListenerService service = Robolectric.buildService(WearMessageListenerService.class).create().get();
        byte[] id = read.getId().getBytes(StandardCharsets.UTF_8);
        WatchDataLayer.sendMessage(service, "/toggle_habit", id);
        until(() -> watch.getDataMap("/habit_list").getBoolean("completed_0"));
        // One toggle leaves exactly one completion; the second toggle below removes it again,
        // leaving none.
        assertEquals(1, off(() -> db.completionDao().getAllCompletionsSync()).size());
        WatchDataLayer.sendMessage(service, "/toggle_habit", id);
        until(() -> !watch.getDataMap("/habit_list").getBoolean("completed_0"));
        assertEquals(0, off(() -> db.completionDao().getAllCompletionsSync()).size());

        // The activity is destroyed and the rename goes straight to the DAO, so the new title must
        // reach the map through the sync request with no activity running.
        main.pause().stop().destroy();
        read.setName("Read more");
        off(() -> { db.habitDao().update(read); return null; });
        WatchDataLayer.sendMessage(service, "/request_sync", new byte[0]);
        until(() -> "Read more".equals(watch.getDataMap("/habit_list").getString("title_0")));
    }
}
