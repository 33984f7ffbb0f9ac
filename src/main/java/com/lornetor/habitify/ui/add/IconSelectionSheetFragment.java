/*
 * Bottom sheet that lays out icon IDs in a five-column grid and, on a tap, passes the chosen ID on
 * and closes itself. The fragment is the adapter's listener and forwards each pick before calling
 * dismiss, so the receiver gets the ID before the sheet goes away. The icon array is also stored
 * in the arguments, which lets an instance recreated through the no-argument constructor rebuild
 * the grid.
 */
package com.lornetor.habitify.ui.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

public class IconSelectionSheetFragment extends BottomSheetDialogFragment implements IconAdapter.OnIconClickListener {

    private int[] icons;
    private IconAdapter.OnIconClickListener onIconClickListener;

    public IconSelectionSheetFragment() {
    }

    public IconSelectionSheetFragment(int[] icons, IconAdapter.OnIconClickListener onIconClickListener) {
        this.icons = icons;
        this.onIconClickListener = onIconClickListener;
        Bundle args = new Bundle();
        args.putIntArray("icons", icons);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (icons == null) { // re-created by the system: the icons from the arguments, the host picks
            icons = requireArguments().getIntArray("icons");
            // This cast throws ClassCastException if the host activity does not implement
            // OnIconClickListener, so every host of a recreated sheet has to implement it.
            onIconClickListener = (IconAdapter.OnIconClickListener) requireActivity();
        }
        View view = inflater.inflate(R.layout.fragment_icon_selection_sheet, container, false);
        RecyclerView rvIcons = view.findViewById(R.id.rvIcons);
        rvIcons.setLayoutManager(new GridLayoutManager(getContext(), 5)); // 5 columns
        IconAdapter iconAdapter = new IconAdapter(icons, this);
        rvIcons.setAdapter(iconAdapter);

        // Apply theme
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        return view;
    }

    @Override
    public void onIconClick(int iconResId) {
        onIconClickListener.onIconClick(iconResId);
        dismiss();
    }
}
