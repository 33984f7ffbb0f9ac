/*
 * Renders HabitNote cards from item_note_card for a RecyclerView. setNotes replaces the whole list
 * and redraws it. Each bind shows either a checklist preview of up to four rows parsed from JSON
 * or the note's plain content, then a horizontal strip of image thumbnails parsed from a JSON
 * array of paths, then the creation time. A row tap hands the note at that adapter position to
 * OnNoteClickListener.
 */
package com.lornetor.habitify.ui.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.HabitNote;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {

    /**
     * Starts as an empty list so getItemCount and getNotes work before setNotes is called;
     * setNotes stores the caller's list reference itself.
     */
    private List<HabitNote> notes = new ArrayList<>();
    private OnNoteClickListener listener;

    public interface OnNoteClickListener {
        void onNoteClick(HabitNote note);
    }

    public NotesAdapter(OnNoteClickListener listener) {
        this.listener = listener;
    }

    public void setNotes(List<HabitNote> notes) {
        this.notes = notes;
        // Rebinds every visible row, because the adapter does no item-by-item diffing.
        notifyDataSetChanged();
    }

    public List<HabitNote> getNotes() {
        return notes;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public HabitNote getNoteAt(int position) {
        return notes.get(position);
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_card, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
        HabitNote note = notes.get(position);
        holder.bind(note);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    class NoteViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvContent, tvTimestamp;
        LinearLayout checklistPreview;
        RecyclerView rvImageThumbnails;

        NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvNoteTitle);
            tvContent = itemView.findViewById(R.id.tvNoteContent);
            tvTimestamp = itemView.findViewById(R.id.tvNoteTimestamp);
            checklistPreview = itemView.findViewById(R.id.checklistPreview);
            rvImageThumbnails = itemView.findViewById(R.id.rvImageThumbnails);

            // The listener is attached once per holder and reads the position at click time, so a
            // recycled holder reports whatever note it currently shows.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                // NO_POSITION covers a row whose item has been removed or is waiting for layout.
                if (pos != RecyclerView.NO_POSITION && listener != null) {
                    listener.onNoteClick(notes.get(pos));
                }
            });
        }

        void bind(HabitNote note) {
            if (note.getTitle() != null && !note.getTitle().isEmpty()) {
                tvTitle.setText(note.getTitle());
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            // The checklist branch needs the type to be exactly "checklist" and a non-null JSON
            // string; a checklist with null JSON falls through to the plain content.
            if ("checklist".equals(note.getNoteType()) && note.getChecklistJson() != null) {
                tvContent.setVisibility(View.GONE);
                checklistPreview.setVisibility(View.VISIBLE);
                // Holders are recycled, so rows built for a previous note must be cleared or they
                // would pile up.
                checklistPreview.removeAllViews();
                try {
                    JSONArray arr = new JSONArray(note.getChecklistJson());
                    // For example, six items give rows for the first four, followed by a "+2 more"
                    // label.
                    int max = Math.min(arr.length(), 4);
                    for (int i = 0; i < max; i++) {
                        JSONObject item = arr.getJSONObject(i);
                        // An item missing its keys shows as unchecked with empty text.
                        boolean checked = item.optBoolean("checked", false);
                        String text = item.optString("text", "");
                        LinearLayout row = new LinearLayout(itemView.getContext());
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                        row.setPadding(0, 2, 0, 2);
                        CheckBox cb = new CheckBox(itemView.getContext());
                        cb.setChecked(checked);
                        // Disabled so the preview only mirrors the stored state and can't be
                        // toggled from the card.
                        cb.setEnabled(false);
                        cb.setScaleX(0.75f);
                        cb.setScaleY(0.75f);
                        row.addView(cb);
                        TextView tv = new TextView(itemView.getContext());
                        tv.setText(text);
                        // Checked items get the darker grey and, below, a strike-through.
                        tv.setTextColor(checked ? 0xFF606060 : 0xFFB0B0B0);
                        tv.setTextSize(12);
                        tv.setMaxLines(1);
                        if (checked)
                            tv.setPaintFlags(tv.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
                        row.addView(tv);
                        checklistPreview.addView(row);
                    }
                    if (arr.length() > 4) {
                        TextView more = new TextView(itemView.getContext());
                        more.setText("+" + (arr.length() - 4) + " more");
                        more.setTextColor(0xFF606060);
                        more.setTextSize(11);
                        more.setPadding(8, 4, 0, 0);
                        checklistPreview.addView(more);
                    }
                } catch (Exception e) {
                    // Any parse or type error hides the whole preview; tvContent stays hidden too,
                    // so the card shows no body text.
                    checklistPreview.setVisibility(View.GONE);
                }
            } else {
                checklistPreview.setVisibility(View.GONE);
                if (note.getContent() != null && !note.getContent().isEmpty()) {
                    tvContent.setText(note.getContent());
                    tvContent.setVisibility(View.VISIBLE);
                } else {
                    tvContent.setVisibility(View.GONE);
                }
            }

            // Image thumbnails preview
            if (note.getImagePathsJson() != null && !note.getImagePathsJson().isEmpty()) {
                try {
                    JSONArray images = new JSONArray(note.getImagePathsJson());
                    if (images.length() > 0) {
                        rvImageThumbnails.setVisibility(View.VISIBLE);
                        // A new horizontal layout manager and a new ImageThumbnailAdapter are
                        // created on every bind of this row.
                        rvImageThumbnails.setLayoutManager(
                                new LinearLayoutManager(
                                        itemView.getContext(),
                                        RecyclerView.HORIZONTAL, false));
                        List<String> paths = new ArrayList<>();
                        for (int i = 0; i < images.length(); i++) {
                            paths.add(images.getString(i));
                        }
                        rvImageThumbnails.setAdapter(
                                new ImageThumbnailAdapter(paths, null, false));
                    } else {
                        rvImageThumbnails.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                    rvImageThumbnails.setVisibility(View.GONE);
                }
            } else {
                rvImageThumbnails.setVisibility(View.GONE);
            }

            // The date shows as abbreviated month, day and 12-hour time in the device locale; a
            // null date blanks the text but leaves the view visible.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault());
            if (note.getCreatedDate() != null) {
                tvTimestamp.setText(sdf.format(note.getCreatedDate()));
            } else {
                tvTimestamp.setText("");
            }
        }
    }
}
