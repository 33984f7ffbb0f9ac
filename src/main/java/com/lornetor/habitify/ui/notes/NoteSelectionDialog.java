/*
 * Shows a habit's notes in a dialog so the user can reopen one in NoteEditorActivity or start a
 * new one. newInstance stores the habit's fields in the arguments and passes the view model along
 * directly. onViewCreated reads those arguments, paints a gradient header in the habit's colour
 * and connects a NotesAdapter to the view model's live note list for that habit. The new-note
 * button checks the adapter's current count with PremiumManager before it opens the editor. Every
 * path that opens the editor dismisses the dialog afterwards, and onStart sizes, dims and centres
 * the window.
 */
package com.lornetor.habitify.ui.notes;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Habit;
import com.lornetor.habitify.data.model.HabitNote;
import com.lornetor.habitify.utils.PremiumManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.List;

public class NoteSelectionDialog extends DialogFragment {

    /**
     * Bundle keys written by newInstance; onViewCreated reads back the id, name, colour and emoji.
     */
    private static final String ARG_HABIT_ID = "habit_id";
    private static final String ARG_HABIT_NAME = "habit_name";
    private static final String ARG_HABIT_ICON = "habit_icon";
    private static final String ARG_HABIT_COLOR = "habit_color";
    private static final String ARG_HABIT_EMOJI = "habit_emoji";

    /**
     * Set directly by newInstance rather than through the arguments, so it is null after the
     * system recreates the fragment; onViewCreated then fetches it from the activity scope.
     */
    private HabitViewModel viewModel;
    /**
     * Kept as a field so the new-note click handler can count the notes the list is currently
     * showing.
     */
    private NotesAdapter adapter;

    /**
     * Only the habit's plain fields go into the arguments bundle, which survives recreation; the
     * view model reference does not.
     */
    public static NoteSelectionDialog newInstance(Habit habit, HabitViewModel vm) {
        NoteSelectionDialog dialog = new NoteSelectionDialog();
        dialog.viewModel = vm;
        Bundle args = new Bundle();
        args.putString(ARG_HABIT_ID, habit.getId());
        args.putString(ARG_HABIT_NAME, habit.getName());
        args.putInt(ARG_HABIT_ICON, habit.getIcon());
        args.putInt(ARG_HABIT_COLOR, habit.getColor());
        args.putString(ARG_HABIT_EMOJI, habit.getEmoji());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window background is cleared so the layout's own shaped background, with its rounded
        // header, shows instead of the default dialog frame.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Transparent window background
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_note_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = requireArguments();
        String habitId = args.getString(ARG_HABIT_ID);
        String habitName = args.getString(ARG_HABIT_NAME);
        // These defaults apply when the key is missing or, for the emoji, when the stored value is
        // null.
        int habitColor = args.getInt(ARG_HABIT_COLOR, 0xFF7C4DFF);
        String emoji = args.getString(ARG_HABIT_EMOJI, "✨");

        // View references
        View headerBg = view.findViewById(R.id.vHeaderBg);
        TextView tvIcon = view.findViewById(R.id.tvHabitIconDlg);
        TextView tvName = view.findViewById(R.id.tvHabitNameDlg);
        RecyclerView rvNotes = view.findViewById(R.id.rvNotesList);
        TextView tvNoNotes = view.findViewById(R.id.tvNoNotes);
        View btnNewNote = view.findViewById(R.id.btnNewNoteDlg);
        View btnCancel = view.findViewById(R.id.btnCancelDlg);

        // Set colored header
        if (headerBg != null) {
            // Create gradient from habit color
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{habitColor, adjustBrightness(habitColor, 0.7f)});
            // Only round top corners
            gd.setCornerRadii(new float[]{
                    32f, 32f, 32f, 32f,
                    0f, 0f, 0f, 0f
            });
            // The gradient runs from the habit colour to the same hue at 70% of its HSV value; the
            // radii array holds x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the top corners get a 32px radius.
            headerBg.setBackground(gd);
        }

        // Set habit info
        if (tvIcon != null)
            tvIcon.setText(emoji);
        if (tvName != null)
            tvName.setText(habitName);

        // Setup notes list
        adapter = new NotesAdapter(note -> {
            // Open existing note
            openNoteEditor(habitId, note.getId());
            // The editor is started before dismiss, while the fragment is still attached and
            // requireContext can succeed.
            dismiss();
        });
        // Only the header, icon and name views are null-checked, so the layout must contain the
        // list, empty text and both buttons.
        rvNotes.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvNotes.setAdapter(adapter);

        // Observe notes (a dialog the system recreated has no view model handed to it)
        if (viewModel == null) viewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);
        if (viewModel != null) {
            // Observing with the view lifecycle owner removes the observer when the dialog's view
            // is destroyed; a null or empty emission changes only visibility and does not replace
            // the adapter's list.
            viewModel.getNotesForHabit(habitId).observe(getViewLifecycleOwner(), notes -> {
                if (notes == null || notes.isEmpty()) {
                    tvNoNotes.setVisibility(View.VISIBLE);
                    rvNotes.setVisibility(View.GONE);
                } else {
                    tvNoNotes.setVisibility(View.GONE);
                    rvNotes.setVisibility(View.VISIBLE);
                    adapter.setNotes(notes);
                }
            });
        }

        // New note button
        btnNewNote.setOnClickListener(v -> {
            // The count comes from the adapter's list, which is an empty ArrayList (size 0) until
            // the first non-empty emission arrives.
            List<HabitNote> currentNotes = adapter.getNotes();
            if (PremiumManager.getInstance(requireContext())
                    .canAddNote(currentNotes.size())) {
                openNoteEditor(habitId, null);
                dismiss();
            } else {
                int limit = PremiumManager.getInstance(requireContext()).getNoteLimit();
                String message;
                // The wording depends on the tier, while the number comes from getNoteLimit in
                // both cases.
                if (PremiumManager.getInstance(requireContext()).isPremium()) {
                    message = "Maximum limit of " + limit + " notes reached.";
                } else {
                    message = "You can only create " + limit + " note. Upgrade to Pro for more!";
                }
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            }
        });

        // Cancel button
        btnCancel.setOnClickListener(v -> dismiss());
    }

    /**
     * A null noteId means a new note, so the editor receives only HABIT_ID and no NOTE_ID extra.
     */
    private void openNoteEditor(String habitId, String noteId) {
        Intent intent = new Intent(requireContext(), NoteEditorActivity.class);
        intent.putExtra("HABIT_ID", habitId);
        if (noteId != null) {
            intent.putExtra("NOTE_ID", noteId);
        }
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Set dialog width to 92% of screen
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.92);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);

            // Semi-transparent dark backdrop
            window.setDimAmount(0.7f);
            // The dim amount only takes effect while FLAG_DIM_BEHIND is set on the window.
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Center gravity
            window.setGravity(Gravity.CENTER);

            // Animate
            window.setWindowAnimations(android.R.style.Animation_Dialog);
        }
    }

    /**
     * Scales only the HSV value component, so hue and saturation stay the same; with factor 0.7, a
     * value of 1.0 becomes 0.7. HSVToColor returns a fully opaque colour.
     */
    private static int adjustBrightness(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= factor;
        return Color.HSVToColor(hsv);
    }
}
