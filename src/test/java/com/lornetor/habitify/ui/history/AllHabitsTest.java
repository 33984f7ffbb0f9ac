/*
 * Puts the all-habits list fragment in a bare AppCompatActivity and checks its multi-select
 * against the database, using two habits inserted through the repository. A long press on a card
 * starts a selection and a plain click adds to it. The selection bar shows the count. One pause
 * button pauses the selection or resumes it, and delete removes it only after a confirmation
 * dialog. Writes finish asynchronously, so the test reads the database back through off and polls
 * with until.
 */
package com.lornetor.habitify.ui.history;

import static com.lornetor.habitify.Waits.off;
import static com.lornetor.habitify.Waits.until;
import static com.lornetor.habitify.ui.me.MeTestSupport.app;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.database.HabitDatabase;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.repository.HabitRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 8: the all-habits list. Nothing in the app hosts it, so the test puts it in an activity of its own. */
@RunWith(RobolectricTestRunner.class)
public class AllHabitsTest {
    /**
     * Set inside the test before card() is first called; card() reads the adapter from it.
     */
    private RecyclerView list;

    /** The card of row i, bound as the list shows it. */
    private View card(int i) {
        // Creates and binds a new holder on each call instead of looking up a laid-out child, so a
        // row can be clicked whether or not the RecyclerView has laid it out. The click listeners
        // the adapter sets in bind are the ones that fire.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView.findViewById(R.id.llCardContent);
    }

    private static List<Habit> stored() throws Exception {
        // Reads every habit back through the synchronous DAO call inside off, as a fresh snapshot
        // each time until polls it.
        return off(() -> HabitDatabase.getInstance(app()).habitDao().getAllHabitsSync());
    }

    @Test
    public void multiSelectPausesResumesAndDeletesAfterConfirmation() throws Exception {
        for (String name : new String[]{"Read", "Run"}) {
            HabitRepository.getInstance(app()).insertHabit(new Habit(name, "", "Everyday", "times", 1, "good", "*", 0, 0));
        }
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AllHabitsFragment()).commitNow();
        list = host.findViewById(R.id.recyclerViewAllHabits);
        // The inserts are asynchronous and the list fills from their results, so the test waits
        // for both rows before it touches a card.
        until(() -> list.getAdapter().getItemCount() == 2);
        View bar = host.findViewById(R.id.layoutSelectionBar);

        // The long press makes row 0 the first selected row. The click on row 1 then adds to the
        // selection instead of acting on the habit alone, which the "2 selected" check proves.
        card(0).performLongClick();
        card(1).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("2 selected", ((TextView) host.findViewById(R.id.tvSelectionCount)).getText().toString());
        // With neither habit paused, this press pauses both. The same button pressed in the next
        // round, with both paused, resumes them and shows a different toast.
        host.findViewById(R.id.btnMultiPause).performClick();
        assertEquals("Habits paused", ShadowToast.getTextOfLatestToast());
        until(() -> stored().stream().allMatch(Habit::isPaused));

        card(0).performLongClick();
        card(1).performClick();
        host.findViewById(R.id.btnMultiPause).performClick();
        assertEquals("Habits resumed", ShadowToast.getTextOfLatestToast());
        until(() -> stored().stream().noneMatch(Habit::isPaused));

        // Only one row is selected this time, so the dialog asks about 1 habit and the count drops
        // from 2 to 1 only after Confirm.
        card(0).performLongClick();
        host.findViewById(R.id.btnMultiDelete).performClick();
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Delete 1 habit(s)? This cannot be undone.", ((TextView) ask.findViewById(R.id.tvDialogMessage)).getText().toString());
        ask.findViewById(R.id.btnConfirm).performClick();
        until(() -> stored().size() == 1);
    }
}
