/*
 * Hosts a tab bar and swaps the child fragment shown in flBadgeContainer whenever a tab is
 * selected; leaving or reselecting a tab does nothing.
 */
package com.lornetor.habitify.ui.badges;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

/**
 * The Badges page: its tabs show the badges (tab 0) or the challenges (tab 1).
 */
public class BadgesFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badges, container, false);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // On first creation the container is empty, so the first tab's content is placed directly;
        // after recreation the child fragment manager restores what was shown.
        if (savedInstanceState == null) showTab(0);
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);
        return view;
    }

    /**
     * Each call builds a new fragment and replaces the old one, so a tab's state is not kept when
     * switching away; any position other than 0 gives the challenges.
     */
    private void showTab(int position) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flBadgeContainer, position == 0 ? new BadgesTabFragment() : new ChallengesTabFragment())
                .commit();
    }
}
