/*
 * Bottom sheet that shows a list of emoji strings in a six-column grid, reports the tapped one to
 * a listener and then closes. The list also travels in the arguments under "emojis", so an
 * instance re-created through the empty constructor can read it back in onCreateView and use the
 * host activity as listener. The theme is applied to the inflated view before it is returned.
 */
package com.lornetor.habitify.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

import java.util.List;

public class EmojiSelectionSheetFragment extends BottomSheetDialogFragment {

    public interface OnEmojiClickListener {
        void onEmojiClick(String emoji);
    }

    private List<String> emojis;
    private OnEmojiClickListener onEmojiClickListener;

    /**
     * Used when the framework re-creates the sheet; both fields stay null until onCreateView fills
     * them.
     */
    public EmojiSelectionSheetFragment() {
    }

    public EmojiSelectionSheetFragment(List<String> emojis, OnEmojiClickListener onEmojiClickListener) {
        this.emojis = emojis;
        this.onEmojiClickListener = onEmojiClickListener;
        Bundle args = new Bundle();
        // Copied into an ArrayList, the type Bundle takes for string lists, so later changes to
        // the caller's list do not reach the arguments.
        args.putStringArrayList("emojis", new java.util.ArrayList<>(emojis));
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (emojis == null) { // re-created by the system: the emojis from the arguments, the host picks
            emojis = requireArguments().getStringArrayList("emojis");
            // The host activity must implement OnEmojiClickListener, or this cast throws.
            onEmojiClickListener = (OnEmojiClickListener) requireActivity();
        }
        View view = inflater.inflate(R.layout.fragment_emoji_selection_sheet, container, false);
        RecyclerView rvEmojis = view.findViewById(R.id.rvEmojis);
        rvEmojis.setLayoutManager(new GridLayoutManager(getContext(), 6));
        rvEmojis.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An anonymous subclass is needed because ViewHolder is abstract; the row needs
                // nothing beyond itemView.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_emoji, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                String emoji = emojis.get(position);
                ((TextView) holder.itemView.findViewById(R.id.tvEmoji)).setText(emoji);
                // Dismissing right after the callback means one tap picks exactly one emoji.
                holder.itemView.setOnClickListener(v -> {
                    onEmojiClickListener.onEmojiClick(emoji);
                    dismiss();
                });
            }

            @Override
            public int getItemCount() {
                return emojis.size();
            }
        });

        // Apply theme
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        return view;
    }
}
