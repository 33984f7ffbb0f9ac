/*
 * Shows a habit's notes in four fixed card slots rather than a scrolling list. onCreate needs the
 * HABIT_ID extra and finishes without it. initViews fills six per-slot view arrays and wires the
 * clicks, and setupViewModel observes the notes, caches them in currentNotes and fills the slots
 * in list order. A filled slot opens its note in NoteEditorActivity. An empty slot or the add card
 * first passes a PremiumManager note-count check and then opens the editor for a new note, and
 * onResume re-binds the cached list.
 */
package com.lornetor.habitify.ui.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.card.MaterialCardView;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.HabitNote;
import com.lornetor.habitify.utils.PremiumManager;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesListActivity extends AppCompatActivity {

    /**
     * Same key that openEditor puts on the intent for NoteEditorActivity.
     */
    public static final String EXTRA_HABIT_ID = "HABIT_ID";

    /**
     * Sets the length of every slot array and the loops over them; notes past the fourth are not
     * displayed.
     */
    private static final int MAX_SLOTS = 4;
    private static final int FREE_SLOT_LIMIT = 1;

    private HabitViewModel viewModel;
    private String habitId;
    private boolean isPremium;
    /**
     * Latest observed list, null until the first emission; both click handlers treat null as zero
     * notes.
     */
    private List<HabitNote> currentNotes;

    /**
     * Parallel arrays indexed by slot, filled in initViews; any entry may be null if the layout
     * lacks that id.
     */
    private MaterialCardView[] slotCards = new MaterialCardView[MAX_SLOTS];
    private LinearLayout[] slotContents = new LinearLayout[MAX_SLOTS];
    private LinearLayout[] slotEmpties = new LinearLayout[MAX_SLOTS];
    private TextView[] slotTitles = new TextView[MAX_SLOTS];
    private TextView[] slotPreviews = new TextView[MAX_SLOTS];
    private TextView[] slotTimestamps = new TextView[MAX_SLOTS];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_list);

        ThemeManager.getInstance(this).applyTheme(this);

        habitId = getIntent().getStringExtra(EXTRA_HABIT_ID);
        // Without a habit id there is nothing to query, so the activity finishes and skips view
        // and observer setup.
        if (habitId == null) {
            finish();
            return;
        }

        isPremium = PremiumManager.getInstance(this).isPremium();

        initViews();
        setupViewModel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh premium state
        isPremium = PremiumManager.getInstance(this).isPremium();
        // refresh slot UI
        if (currentNotes != null) bindNotesToSlots(currentNotes);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("Notes");
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        MaterialCardView cardAddNote = findViewById(R.id.cardAddNote);
        if (cardAddNote != null) {
            cardAddNote.setOnClickListener(v -> createNewNote());
        }

        // Initialize slot cards
        int[] cardIds = {R.id.cardSlot1, R.id.cardSlot2, R.id.cardSlot3, R.id.cardSlot4};
        // Index i in each id array belongs to slot i+1, so all six arrays must keep the same order
        // and hold MAX_SLOTS entries.
        int[] contentIds = {R.id.slot1Content, R.id.slot2Content, R.id.slot3Content, R.id.slot4Content};
        int[] emptyIds = {R.id.slot1Empty, R.id.slot2Empty, R.id.slot3Empty, R.id.slot4Empty};
        int[] titleIds = {R.id.slot1Title, R.id.slot2Title, R.id.slot3Title, R.id.slot4Title};
        int[] previewIds = {R.id.slot1Preview, R.id.slot2Preview, R.id.slot3Preview, R.id.slot4Preview};
        int[] timestampIds = {R.id.slot1Date, R.id.slot2Date, R.id.slot3Date, R.id.slot4Date};

        for (int i = 0; i < MAX_SLOTS; i++) {
            slotCards[i] = findViewById(cardIds[i]);
            slotContents[i] = findViewById(contentIds[i]);
            slotEmpties[i] = findViewById(emptyIds[i]);
            slotTitles[i] = findViewById(titleIds[i]);
            slotPreviews[i] = findViewById(previewIds[i]);
            slotTimestamps[i] = findViewById(timestampIds[i]);

            final int slotIndex = i;
            // A card only gets a click listener if the layout provides it; slotIndex is a final
            // copy so each lambda keeps its own index.
            if (slotCards[i] != null) {
                slotCards[i].setOnClickListener(v -> onSlotClicked(slotIndex));
            }
        }
    }

    private void setupViewModel() {
        // Activity-scoped view model; the observer follows the activity lifecycle and rebinds all
        // slots on every change.
        viewModel = new ViewModelProvider(this).get(HabitViewModel.class);
        viewModel.getNotesForHabit(habitId).observe(this, notes -> {
            currentNotes = notes;
            bindNotesToSlots(notes);
        });
    }

    private void bindNotesToSlots(List<HabitNote> notes) {
        // Slot i always shows notes.get(i), so the list's order decides which card a note lands
        // in.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault());

        for (int i = 0; i < MAX_SLOTS; i++) {
            // A null list or a short list leaves the remaining slots in their empty state.
            if (notes != null && i < notes.size()) {
                // Slot has a note
                HabitNote note = notes.get(i);
                if (slotContents[i] != null) slotContents[i].setVisibility(View.VISIBLE);
                if (slotEmpties[i] != null) slotEmpties[i].setVisibility(View.GONE);

                if (slotTitles[i] != null) {
                    if (note.getTitle() != null && !note.getTitle().isEmpty()) {
                        slotTitles[i].setText(note.getTitle());
                        slotTitles[i].setVisibility(View.VISIBLE);
                    } else {
                        slotTitles[i].setVisibility(View.GONE);
                    }
                }

                if (slotPreviews[i] != null) {
                    String preview = getPreviewText(note);
                    if (preview != null && !preview.isEmpty()) {
                        slotPreviews[i].setText(preview);
                        slotPreviews[i].setVisibility(View.VISIBLE);
                    } else {
                        slotPreviews[i].setVisibility(View.GONE);
                    }
                }

                if (slotTimestamps[i] != null) {
                    if (note.getCreatedDate() != null) {
                        String ts = sdf.format(note.getCreatedDate());
                        // Show image count badge if images exist
                        if (note.getImagePathsJson() != null) {
                            try {
                                JSONArray imgs = new JSONArray(note.getImagePathsJson());
                                if (imgs.length() > 0) {
                                    ts = "📎 " + imgs.length() + " image" + (imgs.length() > 1 ? "s" : "") + "  •  " + ts;
                                }
                            } catch (Exception ignored) {}
                        }
                        slotTimestamps[i].setText(ts);
                        slotTimestamps[i].setVisibility(View.VISIBLE);
                    } else {
                        slotTimestamps[i].setVisibility(View.GONE);
                    }
                }
            } else {
                // Empty slot — show empty state
                if (slotContents[i] != null) slotContents[i].setVisibility(View.GONE);
                if (slotEmpties[i] != null) slotEmpties[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Checklist notes become up to four lines prefixed with ☑ or ☐; other types, or a checklist
     * whose JSON fails to parse, fall back to the content, which may be null, and the caller then
     * hides the preview.
     */
    private String getPreviewText(HabitNote note) {
        if ("checklist".equals(note.getNoteType()) && note.getChecklistJson() != null) {
            try {
                JSONArray arr = new JSONArray(note.getChecklistJson());
                StringBuilder sb = new StringBuilder();
                int max = Math.min(arr.length(), 4);
                for (int j = 0; j < max; j++) {
                    JSONObject item = arr.getJSONObject(j);
                    boolean checked = item.optBoolean("checked", false);
                    String text = item.optString("text", "");
                    sb.append(checked ? "☑ " : "☐ ").append(text);
                    // The newline goes only between items; the "+N more" line adds its own leading
                    // newline, so five items give four lines plus "+1 more".
                    if (j < max - 1) sb.append("\n");
                }
                if (arr.length() > 4) {
                    sb.append("\n+").append(arr.length() - 4).append(" more");
                }
                return sb.toString();
            } catch (Exception e) {
                return note.getContent();
            }
        }
        return note.getContent();
    }

    private void onSlotClicked(int slotIndex) {
        int currentCount = currentNotes != null ? currentNotes.size() : 0;
        // A slot counts as empty when its index is at or past the list size; for example, tapping
        // the third slot (index 2) with two notes takes the new-note path.
        boolean isSlotEmpty = currentNotes == null || slotIndex >= currentNotes.size();

        if (isSlotEmpty) {
            // Empty slot clicked
            if (PremiumManager.getInstance(this).canAddNote(currentCount)) {
                createNewNote();
            } else {
                int limit = PremiumManager.getInstance(this).getNoteLimit();
                String message;
                if (PremiumManager.getInstance(this).isPremium()) {
                    message = "Maximum limit of " + limit + " notes reached.";
                } else {
                    message = "You can only create " + limit + " note. Upgrade to Pro for more!";
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            // Existing note clicked — always allowed to open
            HabitNote note = currentNotes.get(slotIndex);
            // Reached only when slotIndex < size, so the get cannot go out of range; opening an
            // existing note skips the limit check.
            openEditor(note.getId());
        }
    }

    private void createNewNote() {
        int currentCount = currentNotes != null ? currentNotes.size() : 0;
        // The add card calls this directly, so this check is its only gate; the messages match the
        // ones in onSlotClicked.
        if (!PremiumManager.getInstance(this).canAddNote(currentCount)) {
            int limit = PremiumManager.getInstance(this).getNoteLimit();
            String message;
            if (PremiumManager.getInstance(this).isPremium()) {
                message = "Maximum limit of " + limit + " notes reached.";
            } else {
                message = "You can only create " + limit + " note. Upgrade to Pro for more!";
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }
        openEditor(null);
    }

    /**
     * A null noteId opens the editor for a new note, with only HABIT_ID set.
     */
    private void openEditor(String noteId) {
        Intent intent = new Intent(this, NoteEditorActivity.class);
        intent.putExtra("HABIT_ID", habitId);
        if (noteId != null) {
            intent.putExtra("NOTE_ID", noteId);
        }
        startActivity(intent);
    }
}
