/*
 * Lets the user create or edit one note for a habit, as free text or as a checklist, with up to
 * five attached images. Started with a habit id and an optional note id; with a note id it loads
 * that note once from the view model and fills the views, otherwise it starts blank. Editing state
 * lives in the views, the checklist adapter's items and the imagePaths list shared with the
 * thumbnail adapter. saveNote turns these into JSON strings and inserts or updates through the
 * view model when the toolbar up button or back is pressed, skipping notes with nothing in them.
 * Picked images are decoded, scaled down and re-encoded as JPEG files in internal storage, and
 * their absolute paths are stored.
 */
package com.lornetor.habitify.ui.notes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.HabitNote;
import com.lornetor.habitify.utils.PremiumManager;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteEditorActivity extends AppCompatActivity {

    public static final String EXTRA_HABIT_ID = "HABIT_ID";
    public static final String EXTRA_NOTE_ID = "NOTE_ID";
    /**
     * Request code that onActivityResult matches to recognise the image picker's result.
     */
    private static final int PICK_IMAGE_REQUEST = 1001;
    /**
     * Enforced both before launching the picker and when its result arrives.
     */
    private static final int MAX_IMAGES = 5;

    private EditText etTitle;
    private EditText etContent;
    private LinearLayout checklistContainer;
    private RecyclerView rvChecklist;
    private RecyclerView rvImages;
    private TextView tvImagesLabel;
    private ImageButton btnDeleteNote;

    private String habitId;
    private String noteId;
    private HabitNote currentNote;
    private ChecklistAdapter checklistAdapter;
    private ImageThumbnailAdapter imageAdapter;
    /**
     * Decides whether saveNote inserts or updates; it turns false when a note id is given or after
     * the first insert.
     */
    private boolean isNewNote = true;
    private boolean isChecklistMode = false;
    /**
     * Kept current by an observer and passed to PremiumManager to decide whether a new note may be
     * inserted.
     */
    private int currentNotesCount = 0;
    private HabitViewModel viewModel;
    /**
     * The same list object is handed to the image adapter, so changes here are visible to it once
     * it is rebound.
     */
    private List<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);
        ThemeManager.getInstance(this).applyTheme(this);

        habitId = getIntent().getStringExtra(EXTRA_HABIT_ID);
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        // With no habit the note has nothing to belong to, so the screen closes before any views
        // are set up.
        if (habitId == null) { finish(); return; }

        initViews();
        setupViewModel();

        if (habitId != null) {
            // Tracks how many notes the habit has, for the limit check when a new note is saved.
            viewModel.getNotesForHabit(habitId).observe(this, notes -> {
                if (notes != null) currentNotesCount = notes.size();
            });
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(v -> {
            // onBackPressed calls saveNote again; after an insert isNewNote is false, so that
            // second call updates the same note object rather than inserting twice.
            saveNote();
            onBackPressed();
        });

        etTitle = findViewById(R.id.etNoteTitle);
        etContent = findViewById(R.id.etNoteContent);
        checklistContainer = findViewById(R.id.checklistContainer);
        rvChecklist = findViewById(R.id.rvChecklist);
        rvImages = findViewById(R.id.rvImages);
        tvImagesLabel = findViewById(R.id.tvImagesLabel);
        btnDeleteNote = findViewById(R.id.btnDeleteNote);

        // Checklist adapter
        checklistAdapter = new ChecklistAdapter(() -> {});
        rvChecklist.setLayoutManager(new LinearLayoutManager(this));
        rvChecklist.setAdapter(checklistAdapter);

        // Image adapter
        imageAdapter = new ImageThumbnailAdapter(imagePaths, new ImageThumbnailAdapter.OnImageActionListener() {
            @Override
            public void onRemoveImage(int position) {
                // Deletes the image file from disk before dropping its path, then rebinds all
                // thumbnails so their captured positions match the shorter list.
                if (position >= 0 && position < imagePaths.size()) {
                    File file = new File(imagePaths.get(position));
                    if (file.exists()) file.delete();
                    imagePaths.remove(position);
                    imageAdapter.setImagePaths(imagePaths);
                    updateImagesVisibility();
                }
            }

            @Override
            public void onImageClick(int position) {
                if (position >= 0 && position < imagePaths.size()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(imagePaths.get(position));
                    // The file is shared as a content URI under the package's ".fileprovider"
                    // authority, and the read grant lets the viewing app open it; when no app can
                    // handle it, a toast is shown.
                    Uri uri = FileProvider.getUriForFile(
                            NoteEditorActivity.this,
                            getPackageName() + ".fileprovider",
                            file);
                    intent.setDataAndType(uri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(NoteEditorActivity.this, "No app to view image", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, true);
        rvImages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvImages.setAdapter(imageAdapter);

        // Toolbar buttons
        ImageButton btnToggle = findViewById(R.id.btnToggleChecklist);
        btnToggle.setOnClickListener(v -> toggleChecklistMode());

        ImageButton btnAttach = findViewById(R.id.btnAttachImage);
        btnAttach.setOnClickListener(v -> pickImage());

        LinearLayout btnAddItem = findViewById(R.id.btnAddChecklistItem);
        btnAddItem.setOnClickListener(v -> checklistAdapter.addItem(""));

        btnDeleteNote.setOnClickListener(v -> {
            // Works only once a note has been loaded or inserted; the screen closes without going
            // through saveNote.
            if (currentNote != null) {
                viewModel.deleteNote(currentNote);
                Toast.makeText(this, "Note deleted", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(this).get(HabitViewModel.class);

        if (noteId != null) {
            isNewNote = false;
            btnDeleteNote.setVisibility(View.VISIBLE);
            viewModel.getNoteById(noteId).observe(this, note -> {
                // The currentNote check makes only the first non-null emission fill the views, so
                // later emissions cannot overwrite edits in progress.
                if (note != null && currentNote == null) {
                    currentNote = note;
                    populateFromNote(note);
                }
            });
        }
    }

    private void populateFromNote(HabitNote note) {
        etTitle.setText(note.getTitle());

        // Only the exact type "checklist" selects checklist mode; any other value, null included,
        // is shown as text.
        if ("checklist".equals(note.getNoteType())) {
            isChecklistMode = true;
            etContent.setVisibility(View.GONE);
            checklistContainer.setVisibility(View.VISIBLE);

            // Parse checklist JSON
            if (note.getChecklistJson() != null) {
                try {
                    // Each element is an object with "text" and "checked", defaulting to "" and
                    // false when missing; if parsing throws, setItems is skipped and the adapter
                    // keeps its current items.
                    JSONArray arr = new JSONArray(note.getChecklistJson());
                    List<ChecklistAdapter.ChecklistItem> items = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        items.add(new ChecklistAdapter.ChecklistItem(
                                obj.optString("text", ""),
                                obj.optBoolean("checked", false)
                        ));
                    }
                    checklistAdapter.setItems(items);
                } catch (Exception e) { /* ignore */ }
            }
        } else {
            isChecklistMode = false;
            etContent.setVisibility(View.VISIBLE);
            checklistContainer.setVisibility(View.GONE);
            etContent.setText(note.getContent());
        }

        // Parse image paths
        if (note.getImagePathsJson() != null) {
            try {
                JSONArray arr = new JSONArray(note.getImagePathsJson());
                // The list is cleared only after the JSON array parses, so malformed JSON leaves
                // the current paths in place.
                imagePaths.clear();
                for (int i = 0; i < arr.length(); i++) {
                    imagePaths.add(arr.getString(i));
                }
                imageAdapter.setImagePaths(imagePaths);
            } catch (Exception e) { /* ignore */ }
        }

        updateImagesVisibility();
    }

    private void toggleChecklistMode() {
        isChecklistMode = !isChecklistMode;
        if (isChecklistMode) {
            etContent.setVisibility(View.GONE);
            checklistContainer.setVisibility(View.VISIBLE);
            // Text is converted only when the checklist is empty; e.g. "Buy milk\n\n eggs "
            // becomes the items "Buy milk" and "eggs", and empty text gives a single blank item.
            if (checklistAdapter.getItems().isEmpty()) {
                // Convert existing content to checklist
                String text = etContent.getText().toString().trim();
                if (!text.isEmpty()) {
                    String[] lines = text.split("\n");
                    List<ChecklistAdapter.ChecklistItem> items = new ArrayList<>();
                    for (String line : lines) {
                        if (!line.trim().isEmpty()) {
                            items.add(new ChecklistAdapter.ChecklistItem(line.trim(), false));
                        }
                    }
                    checklistAdapter.setItems(items);
                } else {
                    checklistAdapter.addItem("");
                }
            }
        } else {
            etContent.setVisibility(View.VISIBLE);
            checklistContainer.setVisibility(View.GONE);
            // Convert checklist items to text
            StringBuilder sb = new StringBuilder();
            for (ChecklistAdapter.ChecklistItem item : checklistAdapter.getItems()) {
                if (!item.text.isEmpty()) {
                    sb.append(item.text).append("\n");
                }
            }
            etContent.setText(sb.toString().trim());
        }
    }

    private void pickImage() {
        // Checked before launching so a full set of images never opens the picker.
        if (imagePaths.size() >= MAX_IMAGES) {
            Toast.makeText(this, "Maximum " + MAX_IMAGES + " images allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Several images may be chosen at once; the cap is applied again on the result.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(intent, "Select Screenshot"), PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            // Multiple selections arrive as ClipData, a single one only through getData().
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                for (int i = 0; i < count; i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }

            // For example, with 3 images already attached and 4 picked, remaining is 2: a toast
            // warns and only the first 2 are copied.
            int remaining = MAX_IMAGES - imagePaths.size();
            if (uris.size() > remaining) {
                Toast.makeText(this, "Only " + remaining + " more image(s) can be added (max " + MAX_IMAGES + ")", Toast.LENGTH_SHORT).show();
            }

            for (int i = 0; i < Math.min(uris.size(), remaining); i++) {
                String savedPath = copyImageToInternal(uris.get(i));
                // Copies that fail return null and are skipped, so fewer images than picked may be
                // added.
                if (savedPath != null) {
                    imagePaths.add(savedPath);
                }
            }
            imageAdapter.setImagePaths(imagePaths);
            updateImagesVisibility();
        }
    }

    private String copyImageToInternal(Uri uri) {
        try {
            File dir = new File(getFilesDir(), "note_images");
            if (!dir.exists()) dir.mkdirs();

            // Eight characters of a random UUID name the file; the ".jpg" suffix matches the JPEG
            // encoding below.
            String fileName = "img_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
            File outFile = new File(dir, fileName);

            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                if (in == null) return null;

                bitmap = BitmapFactory.decodeStream(in);
            }
            // Content that cannot be decoded as an image yields null, as does a null stream above.
            if (bitmap == null) return null;

            // Resize if too large
            int maxDim = 1200;
            // The longer side is scaled to 1200 keeping the aspect ratio: 4000x3000 gives scale
            // 0.3 and becomes 1200x900, while images within 1200 on both sides keep their size.
            if (bitmap.getWidth() > maxDim || bitmap.getHeight() > maxDim) {
                float scale = Math.min((float) maxDim / bitmap.getWidth(), (float) maxDim / bitmap.getHeight());
                int newW = (int) (bitmap.getWidth() * scale);
                int newH = (int) (bitmap.getHeight() * scale);
                bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
            }

            try (FileOutputStream out = new FileOutputStream(outFile)) {
                // Re-encoded as JPEG at quality 85 whatever the source format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }

            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updateImagesVisibility() {
        // The label is hidden with no images and otherwise shows the count, e.g. "Screenshots
        // (2/5)".
        if (imagePaths.isEmpty()) {
            tvImagesLabel.setVisibility(View.GONE);
        } else {
            tvImagesLabel.setVisibility(View.VISIBLE);
            tvImagesLabel.setText("Screenshots (" + imagePaths.size() + "/5)");
        }
    }

    private void saveNote() {
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();

        // Checklist JSON
        String checklistJson = null;
        // In text mode checklistJson stays null, so saving a note switched back to text clears its
        // stored checklist.
        if (isChecklistMode) {
            try {
                JSONArray arr = new JSONArray();
                for (ChecklistAdapter.ChecklistItem item : checklistAdapter.getItems()) {
                    JSONObject obj = new JSONObject();
                    obj.put("text", item.text);
                    obj.put("checked", item.checked);
                    arr.put(obj);
                }
                checklistJson = arr.toString();
            } catch (Exception e) { /* ignore */ }
        }

        // Image paths JSON
        String imagePathsJson = null;
        // Null when there are no images, which also counts as no content in the check below.
        if (!imagePaths.isEmpty()) {
            JSONArray arr = new JSONArray();
            for (String p : imagePaths) arr.put(p);
            imagePathsJson = arr.toString();
        }

        // If nothing filled, skip saving
        boolean hasContent = !title.isEmpty() || !content.isEmpty()
                || (checklistJson != null && !"[]".equals(checklistJson))
                || imagePathsJson != null;
        if (!hasContent) return;

        if (isNewNote) {
            // Only new notes are checked against the limit; when refused, nothing is stored and
            // isNewNote stays true, so a later save tries again.
            if (PremiumManager.getInstance(this).canAddNote(currentNotesCount)) {
                HabitNote note = new HabitNote(habitId, title, isChecklistMode ? "checklist" : "text");
                note.setContent(content);
                note.setChecklistJson(checklistJson);
                note.setImagePathsJson(imagePathsJson);
                viewModel.insertNote(note);
                // Keeping the inserted object lets later saves and the delete button act on this
                // note.
                currentNote = note;
                isNewNote = false;
            } else {
                Toast.makeText(this, "Note limit reached. Could not save new note.", Toast.LENGTH_SHORT).show();
            }
        } else if (currentNote != null) {
            currentNote.setTitle(title);
            currentNote.setContent(content);
            currentNote.setNoteType(isChecklistMode ? "checklist" : "text");
            currentNote.setChecklistJson(checklistJson);
            currentNote.setImagePathsJson(imagePathsJson);
            viewModel.updateNote(currentNote);
        }
    }

    @Override
    public void onBackPressed() {
        // Saves before super handles the back press, which closes the screen.
        saveNote();
        super.onBackPressed();
    }
}
