/*
 * Shows an editable checklist in a RecyclerView, building each row's checkbox, text field and
 * remove button in code on every bind. Row listeners write edits straight into the ChecklistItem
 * objects of the list the adapter holds, so a caller reading getItems() sees the current text and
 * checked state with no separate sync step. Adding and removing items notify the RecyclerView of
 * the structural change, and both those and in-row edits then call the optional change listener.
 */
package com.lornetor.habitify.ui.notes;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistViewHolder> {

    public interface OnChecklistChangeListener {
        void onChecklistChanged();
    }

    /**
     * setItems stores the caller's list itself, not a copy, so addItem and removeItem change that
     * same list.
     */
    private List<ChecklistItem> items = new ArrayList<>();
    private OnChecklistChangeListener listener;

    /**
     * Fields are mutable and public because the row listeners in bind update them in place as the
     * user types or taps.
     */
    public static class ChecklistItem {
        public String text;
        public boolean checked;

        public ChecklistItem(String text, boolean checked) {
            this.text = text;
            this.checked = checked;
        }
    }

    public ChecklistAdapter(OnChecklistChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and rebinds every row.
     */
    public void setItems(List<ChecklistItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<ChecklistItem> getItems() {
        return items;
    }

    public void addItem(String text) {
        items.add(new ChecklistItem(text, false));
        // After the add, the new unchecked item sits at index size - 1; for example, a list of 3
        // items becomes 4 and index 3 is inserted.
        notifyItemInserted(items.size() - 1);
        if (listener != null) listener.onChecklistChanged();
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored with no notification and no listener call.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            // Rows from the removed index onward are rebound so their remove buttons capture their
            // new, shifted indexes.
            notifyItemRangeChanged(position, items.size());
            if (listener != null) listener.onChecklistChanged();
        }
    }

    @NonNull
    @Override
    public ChecklistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row starts empty; bind fills it with its children.
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 4 dp to pixels; at density 2.0 this is 8 px.
        int pad = (int) (4 * parent.getContext().getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        return new ChecklistViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ChecklistViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ChecklistViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        EditText editText;
        ImageButton removeBtn;
        LinearLayout row;

        ChecklistViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item view is always the LinearLayout made in onCreateViewHolder, so this cast
            // holds.
            row = (LinearLayout) itemView;
        }

        void bind(@NonNull ChecklistItem item, int position) {
            // Holders are recycled, so old children must be dropped or a reused row would pile up
            // checkboxes and fields.
            row.removeAllViews();

            // Checkbox
            checkBox = new CheckBox(row.getContext());
            checkBox.setChecked(item.checked);
            // The listener is attached after setChecked, so setting the initial state neither
            // writes the item nor calls onChecklistChanged.
            checkBox.setOnCheckedChangeListener((btn, isChecked) -> {
                item.checked = isChecked;
                // This reads the holder's editText field when the box is tapped, so it styles the
                // text field this row has at that moment.
                if (editText != null) {
                    if (isChecked) {
                        // Checked items get strike-through and darker grey text; unchecked ones
                        // clear only that flag with AND NOT and go back to light grey.
                        editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        editText.setTextColor(0xFF606060);
                    } else {
                        editText.setPaintFlags(editText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                        editText.setTextColor(0xFFCCCCCC);
                    }
                }
                if (listener != null) listener.onChecklistChanged();
            });
            row.addView(checkBox);

            // Edit text
            editText = new EditText(row.getContext());
            LinearLayout.LayoutParams etLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            editText.setLayoutParams(etLp);
            editText.setText(item.text);
            editText.setTextColor(item.checked ? 0xFF606060 : 0xFFCCCCCC);
            editText.setTextSize(15);
            editText.setBackground(null);
            editText.setSingleLine(true);
            editText.setHint("List item");
            editText.setHintTextColor(0xFF505050);
            // The checkbox listener did not fire for the initial state, so strike-through for an
            // already checked item is applied here.
            if (item.checked) {
                editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The watcher is added after setText, so loading the item's text does not count as an
            // edit.
            editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Copies the whole current text into the item on each change; afterTextChanged
                    // then notifies the listener.
                    item.text = s.toString();
                }
                public void afterTextChanged(Editable s) {
                    if (listener != null) listener.onChecklistChanged();
                }
            });
            row.addView(editText);

            // Remove button
            removeBtn = new ImageButton(row.getContext());
            // A 36 dp square button; the padding below is in raw pixels.
            int btnSize = (int) (36 * row.getContext().getResources().getDisplayMetrics().density);
            removeBtn.setLayoutParams(new LinearLayout.LayoutParams(btnSize, btnSize));
            removeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            removeBtn.setBackgroundColor(0x00000000);
            removeBtn.setColorFilter(0xFF808080);
            removeBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            removeBtn.setPadding(8, 8, 8, 8);
            // Removes the index captured at bind time.
            removeBtn.setOnClickListener(v -> removeItem(position));
            row.addView(removeBtn);
        }
    }
}
