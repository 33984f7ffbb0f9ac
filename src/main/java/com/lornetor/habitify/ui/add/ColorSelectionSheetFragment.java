/*
 * Bottom sheet that shows colours in a four-column grid and passes the picked one to a caller's
 * listener. The fragment sits between ColorAdapter and the caller: the adapter reports to the
 * fragment, which forwards the colour and then dismisses itself.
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

public class ColorSelectionSheetFragment extends BottomSheetDialogFragment implements ColorAdapter.OnColorClickListener {

    private int[] colors;
    private ColorAdapter.OnColorClickListener onColorClickListener;

    public ColorSelectionSheetFragment() {
    }

    public ColorSelectionSheetFragment(int[] colors, ColorAdapter.OnColorClickListener onColorClickListener) {
        this.colors = colors;
        this.onColorClickListener = onColorClickListener;
        // The colours are also stored in the arguments bundle. A system re-creation goes through
        // the no-arg constructor, and onCreateView can then recover them from the arguments.
        Bundle args = new Bundle();
        args.putIntArray("colors", colors);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (colors == null) { // re-created by the system: the colours from the arguments, the host picks
            colors = requireArguments().getIntArray("colors");
            // On that path the hosting activity must implement ColorAdapter.OnColorClickListener,
            // otherwise this cast throws ClassCastException.
            onColorClickListener = (ColorAdapter.OnColorClickListener) requireActivity();
        }
        View view = inflater.inflate(R.layout.fragment_color_selection_sheet, container, false);
        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        rvColors.setLayoutManager(new GridLayoutManager(getContext(), 4));

        // The adapter gets the fragment rather than the caller's listener, so that every pick also
        // closes the sheet.
        ColorAdapter colorAdapter = new ColorAdapter(colors, this);
        rvColors.setAdapter(colorAdapter);

        // Apply theme to the view
        ThemeManager.getInstance(requireContext()).applyThemeToView(view);

        return view;
    }

    @Override
    public void onColorClick(int color) {
        // Forwards the colour before dismissing, so the caller receives it even though the sheet
        // then closes.
        onColorClickListener.onColorClick(color);
        dismiss();
    }
}
