/*
 * Bottom sheet with two buttons: one opens the store listing for this app in whatever app handles
 * the web link and then closes the sheet, and the other only closes it.
 */
package com.lornetor.habitify.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lornetor.habitify.R;

/**
 * Asks for a store rating: "Rate now" opens the app's store page, "Not now" just closes the sheet.
 */
public class RateUsBottomSheet extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_rate_us, container, false);
        view.findViewById(R.id.btnRate).setOnClickListener(v -> {
            // The listing address ends with the runtime package name, so it follows the installed
            // package; requireContext throws if the sheet is no longer attached.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + requireContext().getPackageName())));
            dismiss();
        });
        view.findViewById(R.id.btnNotNow).setOnClickListener(v -> dismiss());
        return view;
    }
}
