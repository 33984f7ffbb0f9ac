/*
 * Shows every habit in a list and lets the user select several at once to pause, resume or delete
 * them together. The habit list comes from an activity-scoped HabitViewModel, and a
 * MainHabitAdapter in history mode displays it. The adapter reports the selection count back
 * through a listener, which drives a selection bar holding the close, pause and delete buttons.
 * Every bulk action reads the adapter's current selection, writes through the ViewModel, and then
 * calls exitSelectionMode to hide the bar and clear selection in the adapter.
 */
package com.lornetor.habitify.ui.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetor.habitify.R;
import com.lornetor.habitify.ui.main.MainHabitAdapter;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

public class AllHabitsFragment extends Fragment {

    /**
     * Comes from the activity's ViewModelProvider, so this fragment shares one instance with any
     * other fragment of the same activity.
     */
    private HabitViewModel habitViewModel;
    private MainHabitAdapter adapter;
    /**
     * Visible only while at least one habit is selected; it fades in on the first selection and
     * fades out in exitSelectionMode.
     */
    private LinearLayout layoutSelectionBar;
    private TextView tvSelectionCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_habits, container, false);
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        layoutSelectionBar = view.findViewById(R.id.layoutSelectionBar);
        tvSelectionCount = view.findViewById(R.id.tvSelectionCount);
        ImageButton btnCloseSelection = view.findViewById(R.id.btnCloseSelection);
        ImageButton btnMultiPause = view.findViewById(R.id.btnMultiPause);
        ImageButton btnMultiDelete = view.findViewById(R.id.btnMultiDelete);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewAllHabits);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Must be fetched before the adapter is built, because the adapter constructor takes it.
        habitViewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);
        
        // The view lifecycle owner, not the fragment, is passed so that anything the adapter
        // observes stops when the view is destroyed, even if the fragment instance lives on.
        adapter = new MainHabitAdapter(getContext(), habitViewModel, getViewLifecycleOwner());
        adapter.setShowCheckbox(false);
        adapter.setHistoryMode(true);
        recyclerView.setAdapter(adapter);

        // The visibility check keeps the fade-in from replaying each time the count changes; only
        // the label updates then. A count of zero means the last item was deselected, so selection
        // mode ends as if close were pressed.
        adapter.setOnSelectionChangeListener(count -> {
            if (count > 0) {
                if (layoutSelectionBar.getVisibility() != View.VISIBLE) {
                    layoutSelectionBar.setVisibility(View.VISIBLE);
                    layoutSelectionBar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
                }
                // For example, a count of 3 is formatted into the selected_count string resource.
                tvSelectionCount.setText(getString(R.string.selected_count, count));
            } else {
                exitSelectionMode();
            }
        });

        btnCloseSelection.setOnClickListener(v -> exitSelectionMode());

        btnMultiPause.setOnClickListener(v -> {
            java.util.List<com.lornetor.habitify.data.model.Habit> selected = adapter.getSelectedHabits();
            if (selected.isEmpty()) return;
            
            // Pause all unless every selected habit is already paused, in which case resume them
            boolean anyUnpaused = false;
            for (com.lornetor.habitify.data.model.Habit h : selected) {
                if (!h.isPaused()) {
                    anyUnpaused = true;
                    break;
                }
            }

            boolean targetPause = anyUnpaused;
            for (com.lornetor.habitify.data.model.Habit h : selected) {
                h.setPaused(targetPause);
                // Each habit object is changed in place and then saved through the ViewModel one
                // at a time; the observer below then receives the updated list.
                habitViewModel.update(h);
            }
            android.widget.Toast.makeText(getContext(), targetPause ? R.string.habits_paused : R.string.habits_resumed, android.widget.Toast.LENGTH_SHORT).show();
            exitSelectionMode();
        });

        btnMultiDelete.setOnClickListener(v -> {
            java.util.List<com.lornetor.habitify.data.model.Habit> selected = adapter.getSelectedHabits();
            // Nothing happens without a selection, so the dialog never opens with a count of zero.
            if (selected.isEmpty()) return;

            showCustomWarningDialog(selected);
        });

        // A null emission is skipped and the adapter keeps its current items. The habits are
        // copied into a List of Object because setItems takes that type, and Java generics do not
        // accept a List of Habit in its place.
        habitViewModel.getAllHabits().observe(getViewLifecycleOwner(), habits -> {
            if (habits != null) {
                java.util.List<Object> items = new java.util.ArrayList<>(habits);
                adapter.setItems(items);
            }
        });

        return view;
    }

    /**
     * Asks for confirmation before deleting; nothing is removed unless the confirm button is
     * pressed, and cancel only closes the dialog.
     */
    private void showCustomWarningDialog(java.util.List<com.lornetor.habitify.data.model.Habit> selected) {
        android.view.View dialogView = android.view.LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_warning, null);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(requireContext(), R.style.CustomDialogTheme)
                .setView(dialogView)
                .create();

        TextView tvTitle = dialogView.findViewById(R.id.tvDialogTitle);
        TextView tvMessage = dialogView.findViewById(R.id.tvDialogMessage);
        com.google.android.material.button.MaterialButton btnCancel = dialogView.findViewById(R.id.btnCancel);
        com.google.android.material.button.MaterialButton btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        tvTitle.setText(R.string.delete_habits_title);
        // The message embeds the number of habits about to be deleted.
        tvMessage.setText(getString(R.string.delete_habits_confirmation, selected.size()));

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Each selected habit is deleted one at a time, the toast reports the count, and selection
        // mode then ends so the bar does not stay on screen with an empty selection.
        btnConfirm.setOnClickListener(v -> {
            for (com.lornetor.habitify.data.model.Habit h : selected) {
                habitViewModel.delete(h);
            }
            android.widget.Toast.makeText(getContext(), getString(R.string.deleted_habits_message, selected.size()), android.widget.Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            exitSelectionMode();
        });

        // The transparent background lets the layout's own background show instead of the default
        // dialog frame. The animation style is set before show() so it applies to the first
        // appearance.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Hides the bar and clears selection in the adapter. The bar is set to GONE only when the
     * fade-out ends, so it stays drawn while fading. The adapter is reset even if the bar is
     * already hidden.
     */
    private void exitSelectionMode() {
        if (layoutSelectionBar.getVisibility() == View.VISIBLE) {
            android.view.animation.Animation fadeOut = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            fadeOut.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                @Override public void onAnimationStart(android.view.animation.Animation animation) {}
                @Override public void onAnimationRepeat(android.view.animation.Animation animation) {}
                @Override public void onAnimationEnd(android.view.animation.Animation animation) {
                    layoutSelectionBar.setVisibility(View.GONE);
                }
            });
            layoutSelectionBar.startAnimation(fadeOut);
        }
        adapter.setSelectionMode(false);
    }
}
