/*
 * Supplies ViewPager2 with a new fragment for each of the four positions; FragmentStateAdapter
 * creates them on demand and saves their state when they leave.
 */
package com.lornetor.habitify.ui.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lornetor.habitify.ui.badges.BadgesFragment;
import com.lornetor.habitify.ui.calendar.CalendarFragment;
import com.lornetor.habitify.ui.me.MeFragment;

/**
 * The main screen's four pages, in the order of the bottom bar: Home, Badges, Calendar, Me.
 */
public class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1: return new BadgesFragment();
            case 2: return new CalendarFragment();
            case 3: return new MeFragment();
            // Position 0 and any out-of-range position both give Home.
            default: return new HomeFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the cases above: positions 0 to 3.
        return 4;
    }
}
