/*
 * Lists challenges in a RecyclerView filtered by a chip group into all, prebuilt, created by the
 * user, or invited (user challenges the user did not create). The latest LiveData list is kept in
 * allChallenges and the checked chip id in currentFilterId, and a change to either reruns
 * applyFilter. applyFilter rebuilds the adapter's list and swaps in an empty-state layout when
 * nothing matches. Chip colors are built from the ThemeManager palette, and the button opens the
 * challenge creation screen.
 */
package com.lornetor.habitify.ui.badges;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lornetor.habitify.R;
import com.lornetor.habitify.data.model.Challenge;
import com.lornetor.habitify.utils.ThemeManager;
import com.lornetor.habitify.viewmodel.HabitViewModel;

import java.util.ArrayList;
import java.util.List;

public class ChallengesTabFragment extends Fragment {

    private HabitViewModel habitViewModel;
    private ChallengeAdapter adapter;

    private List<Challenge> allChallenges = new ArrayList<>();
    /**
     * Starts on chipAll so the first list delivery shows everything before any chip event.
     */
    private int currentFilterId = R.id.chipAll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenges_tab, container, false);

        // Scoped to the activity, so this fragment shares the view model instance with anything
        // else the activity hosts.
        habitViewModel = new ViewModelProvider(requireActivity()).get(HabitViewModel.class);

        // Setup RecyclerView
        RecyclerView rvChallenges = view.findViewById(R.id.rvChallenges);
        rvChallenges.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new ChallengeAdapter();
        rvChallenges.setAdapter(adapter);

        // Observe all challenges
        habitViewModel.getAllChallenges().observe(getViewLifecycleOwner(), challenges -> {
            allChallenges = challenges;
            applyFilter();
        });

        // Filter Chip Group
        ChipGroup chipGroup = view.findViewById(R.id.chipGroupFilter);
        chipGroup.setOnCheckedStateChangeListener((group, checkedIds) -> {
            // An empty selection is ignored and the previous filter stays; otherwise the first
            // checked id becomes the filter.
            if (!checkedIds.isEmpty()) {
                currentFilterId = checkedIds.get(0);
                applyFilter();
            }
        });

        // Add Challenge FAB
        FloatingActionButton fabAddChallenge = view.findViewById(R.id.fabAddChallenge);
        fabAddChallenge.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), CreateChallengeActivity.class);
            startActivity(intent);
        });

        // Apply Theme
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);
        // Runs after the view-wide theme so these chip state colors are set last.
        applyThemeToChips(view);

        return view;
    }

    private void applyThemeToChips(View view) {
        ThemeManager.ThemeColors themeColors = ThemeManager.getInstance(requireContext()).getColors();

        // ColorStateList takes the first matching row, so checked chips get row one and every
        // unchecked chip row two.
        int[][] states = {
                {android.R.attr.state_checked},
                {-android.R.attr.state_checked}
        };

        int[] bgStateColors = {
                themeColors.accent,
                themeColors.surface
        };
        ColorStateList bgColor = new ColorStateList(states, bgStateColors);

        int checkedTextColor;
        // Weighted brightness from 0 to 1: accent 0xFF4285F4 gives (19.73 + 78.07 + 27.82) / 255 ≈
        // 0.49, so checked text is white, while a white accent gives 1.0 and dark text.
        double luminance = (0.299 * Color.red(themeColors.accent) + 0.587 * Color.green(themeColors.accent) + 0.114 * Color.blue(themeColors.accent)) / 255;
        if (luminance > 0.5) {
            checkedTextColor = 0xFF1A1A2E;
        } else {
            checkedTextColor = Color.WHITE;
        }

        int[] textStateColors = {
                checkedTextColor,
                themeColors.textPrimary
        };
        ColorStateList textColor = new ColorStateList(states, textStateColors);

        int[] chipIds = {R.id.chipAll, R.id.chipSystem, R.id.chipCreated, R.id.chipInvited};
        for (int id : chipIds) {
            Chip chip = view.findViewById(id);
            // Chips absent from the inflated layout are skipped.
            if (chip != null) {
                chip.setChipBackgroundColor(bgColor);
                chip.setTextColor(textColor);
            }
        }
    }

    private void applyFilter() {
        // Guards against the observer delivering a null list.
        if (allChallenges == null) return;

        List<Challenge> filteredList = new ArrayList<>();
        for (Challenge challenge : allChallenges) {
            boolean shouldInclude = false;

            // A filter id matching none of the four chips includes nothing.
            if (currentFilterId == R.id.chipAll) {
                shouldInclude = true;
            } else if (currentFilterId == R.id.chipSystem) {
                shouldInclude = challenge.isPrebuilt();
            } else if (currentFilterId == R.id.chipCreated) {
                shouldInclude = !challenge.isPrebuilt() && challenge.isCreator();
            } else if (currentFilterId == R.id.chipInvited) {
                shouldInclude = !challenge.isPrebuilt() && !challenge.isCreator();
            }

            if (shouldInclude) {
                filteredList.add(challenge);
            }
        }

        adapter.setChallenges(filteredList);

        // getView is null outside the view's lifetime, and then the adapter still updates but the
        // visibility swap is skipped.
        View layoutEmptyChallenges = getView() != null ? getView().findViewById(R.id.layoutEmptyChallenges) : null;
        RecyclerView rvChallenges = getView() != null ? getView().findViewById(R.id.rvChallenges) : null;
        if (layoutEmptyChallenges != null && rvChallenges != null) {
            if (filteredList.isEmpty()) {
                layoutEmptyChallenges.setVisibility(View.VISIBLE);
                rvChallenges.setVisibility(View.GONE);
            } else {
                layoutEmptyChallenges.setVisibility(View.GONE);
                rvChallenges.setVisibility(View.VISIBLE);
            }
        }
    }
}
