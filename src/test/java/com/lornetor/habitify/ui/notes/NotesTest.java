/*
 * Robolectric tests of habit notes. Each test starts MainActivity, inserts a habit named "Read"
 * through HabitViewModel and reaches the note dialog through the note action of that habit's Home
 * card. Notes are written in NoteEditorActivity instances built from the intents the dialog
 * starts, and back presses save them. The tests check the notes the dialog's NotesAdapter holds,
 * the slot screen and the toasts for the free and premium limits. Waits.until polls for results
 * that arrive after background work, and premium status is switched on for some tests and back off
 * at their end.
 */
package com.lornetor.habitify.ui.notes;

import static com.lornetor.habitify.Waits.until;
import static com.lornetor.habitify.ui.me.MeTestSupport.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.HabitNote;
import com.lornetor.habitify.ui.main.MainActivity;
import com.lornetor.habitify.utils.PremiumManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

/** Issue 7: notes from a Home card's swipe action, the editor, the limits and the notes list screen. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * The current main screen. It is replaced when the screen is recreated.
     */
    private MainActivity main;
    private Habit habit;

    /**
     * Kept so that a test can call recreate() on the same activity.
     */
    private ActivityController<MainActivity> screen;

    private void start() throws Exception {
        // Stores the controller and takes its activity in one expression.
        main = (screen = Robolectric.buildActivity(MainActivity.class).setup()).get();
        // noteAction() finds the card by the name "Read", so the two must match.
        habit = new Habit("Read", "", "Everyday", "times", 1, "good", "*", 0, 0);
        new ViewModelProvider(main).get(HabitViewModel.class).insert(habit);
        // The insert finishes in the background, so this waits until the card is bound.
        until(() -> noteAction() != null);
    }

    /** The note action of the habit's Home card (revealed by the swipe). */
    private View noteAction() {
        // The Home list is reached through the fragment tagged "f0". requireView() throws if that
        // fragment has no view.
        RecyclerView rv = main.getSupportFragmentManager().findFragmentByTag("f0").requireView().findViewById(R.id.recyclerViewHabits);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A fresh holder is created and bound for every position, so the card is found even
            // when the RecyclerView has not laid out any children. Clicks reach whatever listeners
            // binding attached.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            TextView name = h.itemView.findViewById(R.id.tvName);
            // The null check skips view types that have no name text.
            if (name != null && name.getText().toString().equals("Read")) return h.itemView.findViewById(R.id.btnActionNote);
        }
        // Stays null until the habit's card is in the adapter; start() polls on this.
        return null;
    }

    /** Opens the note dialog from the card (closing one left open). */
    private View dialog() throws Exception {
        // The tag contains the habit id, so each habit's note dialog is distinct.
        String tag = "note_selection_" + habit.getId();
        DialogFragment open = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // dismissNow() removes the old dialog at once. Otherwise the lookup below could find it
        // before the new one is added.
        if (open != null) open.dismissNow();
        noteAction().performClick();
        until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private static List<HabitNote> listed(View dialog) {
        // Assumes the dialog's list adapter is a NotesAdapter and returns the notes it currently
        // holds.
        return ((NotesAdapter) ((RecyclerView) dialog.findViewById(R.id.rvNotesList)).getAdapter()).getNotes();
    }

    /** New note from the dialog: the editor it starts. */
    private NoteEditorActivity newNote() throws Exception {
        dialog().findViewById(R.id.btnNewNoteDlg).performClick();
        // Takes the intent Robolectric recorded for the click. Building the editor from it passes
        // on the extras the dialog set.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NoteEditorActivity.class, started).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void notesAreWrittenListedNewestFirstDeletedAndLimitedForFreeUsers() throws Exception {
        start();
        View first = dialog();
        // A new habit's dialog shows the empty-notes text.
        until(() -> first.findViewById(R.id.tvNoNotes).getVisibility() == View.VISIBLE);
        NoteEditorActivity text = newNote();
        type(text, R.id.etNoteTitle, "Plan");
        type(text, R.id.etNoteContent, "Page 10");
        text.onBackPressed();
        View second = dialog();
        // The dialog is reopened, then polled until the saved note is listed.
        until(() -> listed(second).size() == 1);

        second.findViewById(R.id.btnNewNoteDlg).performClick();
        // With one note on a free account, the button only shows this toast.
        assertEquals("You can only create 1 note. Upgrade to Pro for more!", ShadowToast.getTextOfLatestToast());
        // No editor is started for a free user at the limit.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Turns premium on for the second note; it is switched back off at the end of this test.
        PremiumManager.getInstance(app()).setPremium(true); // test code only
        NoteEditorActivity list = newNote();
        type(list, R.id.etNoteTitle, "Shop");
        type(list, R.id.etNoteContent, "Milk\nEggs");
        list.findViewById(R.id.btnToggleChecklist).performClick();
        list.findViewById(R.id.btnAttachImage).performClick();
        // The image picker is started for a result; its intent is needed to answer it.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://gallery/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A small 4x4 PNG is registered under the content URI so that the editor can open it as an
        // input stream.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Answers the picker with RESULT_OK and the image URI as data.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The label counts 1 of at most 5 images.
        assertEquals("Screenshots (1/5)", ((TextView) list.findViewById(R.id.tvImagesLabel)).getText().toString());
        list.onBackPressed();

        View third = dialog();
        until(() -> listed(third).size() == 2);
        List<HabitNote> notes = listed(third);
        // Notes are listed newest first, so the checklist note comes before "Plan".
        assertEquals("Shop", notes.get(0).getTitle());
        assertEquals("checklist", notes.get(0).getNoteType());
        assertEquals(2, new JSONArray(notes.get(0).getChecklistJson()).length());
        // The stored image path points at a file that exists on disk.
        assertTrue(new File(new JSONArray(notes.get(0).getImagePathsJson()).getString(0)).exists());
        assertEquals("Page 10", notes.get(1).getContent());

        // Opens an existing note through the HABIT_ID and NOTE_ID extras and waits until its title
        // has loaded.
        NoteEditorActivity open = Robolectric.buildActivity(NoteEditorActivity.class, new Intent()
                .putExtra("HABIT_ID", habit.getId()).putExtra("NOTE_ID", notes.get(1).getId())).setup().get();
        until(() -> ((EditText) open.findViewById(R.id.etNoteTitle)).getText().toString().equals("Plan"));
        open.findViewById(R.id.btnDeleteNote).performClick();
        // The third dialog, still held, drops to one note after the delete, so its list follows
        // changes to the notes.
        until(() -> listed(third).size() == 1);
        PremiumManager.getInstance(app()).setPremium(false);
    }

    @Test
    public void theNoteDialogStillListsTheNotesWhenTheScreenIsRecreated() throws Exception {
        start();
        NoteEditorActivity e = newNote();
        type(e, R.id.etNoteTitle, "Plan");
        e.onBackPressed();
        dialog();
        // The dialog is still open while the activity is recreated.
        main = screen.recreate().get(); // e.g. after a rotation
        // The fragment manager brings the dialog back under the same tag, and its list is filled
        // again.
        until(() -> main.getSupportFragmentManager().findFragmentByTag("note_selection_" + habit.getId()) != null);
        View again = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("note_selection_" + habit.getId())).requireView();
        until(() -> listed(again).size() == 1);
    }

    @Test
    public void premiumKeepsFourNotesShownInTheListSlots() throws Exception {
        // Premium is on before start, so the limit is four notes instead of one.
        PremiumManager.getInstance(app()).setPremium(true); // test code only
        start();
        View shown = null;
        for (int i = 1; i <= 4; i++) {
            NoteEditorActivity e = newNote();
            type(e, R.id.etNoteTitle, "Note " + i);
            e.onBackPressed();
            // count and d are effectively final copies, so the lambda below can capture them.
            int count = i;
            // shown keeps the last dialog for the limit check after the loop.
            View d = shown = dialog();
            until(() -> listed(d).size() == count);
        }
        shown.findViewById(R.id.btnNewNoteDlg).performClick();
        // A fifth note is refused with this toast.
        assertEquals("Maximum limit of 4 notes reached.", ShadowToast.getTextOfLatestToast());

        NotesListActivity slots = Robolectric.buildActivity(NotesListActivity.class,
                new Intent().putExtra(NotesListActivity.EXTRA_HABIT_ID, habit.getId())).setup().get();
        // Waiting for the fourth slot's content means every slot has been filled.
        until(() -> slots.findViewById(R.id.slot4Content).getVisibility() == View.VISIBLE);
        // The first slot holds "Note 4", the newest note, and its empty view is hidden.
        assertEquals("Note 4", ((TextView) slots.findViewById(R.id.slot1Title)).getText().toString());
        assertEquals(View.GONE, slots.findViewById(R.id.slot1Empty).getVisibility());
        PremiumManager.getInstance(app()).setPremium(false);
    }
}
