/*
 * Tests the routine screen. Habits are chosen through the edit dialog; then ticking a row,
 * completing all and taking a tick back are checked against the completion rows stored in Room and
 * the progress text. Habits are created through MeTestSupport's repository helpers, and settle()
 * waits for each background write and screen update before the next step.
 */
package com.lornetor.habitify.ui.routine;

import static com.lornetor.habitify.ui.me.MeTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.CompletionEntry;
import com.lornetor.habitify.data.model.Habit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutineActivityTest {

    @Test
    public void chosenHabitsAreTickedDoneAndCompletedAll() throws Exception {
        // Water has a goal of 8 and Journal a goal of 1. Settling lets both inserts finish before
        // the routine screen loads.
        Habit water = habit("Water", 8), journal = habit("Journal", 1);
        settle();
        // Starts with a routine name and type; the second test starts with no extras.
        Intent start = new Intent(app(), RoutineActivity.class).putExtra("routine_name", "Morning").putExtra("routine_type", "morning");
        RoutineActivity a = Robolectric.buildActivity(RoutineActivity.class, start).setup().get();
        settle();
        a.findViewById(R.id.btnEdit).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = choose.getListView();
        // With two habits, clicking positions 0 and 1 chooses both, whatever their order.
        items.performItemClick(null, 0, 0);
        items.performItemClick(null, 1, 1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        RecyclerView list = a.findViewById(R.id.rvHabits);
        assertEquals(2, list.getAdapter().getItemCount());

        // Ticking one stores the day's entry at the habit's goal, so Home counts it done.
        int waterAt = "Water".equals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvHabitName)).getText().toString()) ? 0 : 1;
        list.findViewHolderForAdapterPosition(waterAt).itemView.performClick();
        settle();
        List<CompletionEntry> entries = db(d -> d.completionDao().getAllCompletionsSync());
        assertEquals(1, entries.size());
        assertEquals(water.getId(), entries.get(0).getHabitId());
        // The stored value is Water's goal of 8, not 1.
        assertEquals(8.0, entries.get(0).getValue(), 0);
        assertEquals("1 of 2 completed", ((TextView) a.findViewById(R.id.tvProgress)).getText().toString());

        a.findViewById(R.id.btnCompleteAll).performClick();
        settle();
        // Complete-all adds only Journal's entry, for two in all; Water's is not stored twice.
        assertEquals(2, db(d -> d.completionDao().getAllCompletionsSync()).size());
        assertEquals("All Done! 🎉", ((TextView) a.findViewById(R.id.tvCompleteBtn)).getText().toString());
    }

    @Test
    public void aTickTakenBackRemovesTheStoredEntry() throws Exception {
        habit("Water", 8);
        settle();
        // Built with no extras.
        RoutineActivity a = Robolectric.buildActivity(RoutineActivity.class).setup().get();
        settle();
        a.findViewById(R.id.btnEdit).performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 0, 0);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        RecyclerView list = a.findViewById(R.id.rvHabits);
        // The first click ticks the row and the second takes the tick back.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertTrue(db(d -> d.completionDao().getAllCompletionsSync()).isEmpty());
        assertEquals("0 of 1 completed", ((TextView) a.findViewById(R.id.tvProgress)).getText().toString());
    }
}
