/*
 * Shows a bottom sheet offering three credit packs. Tapping a card calls purchaseCredits on the
 * shared HabitViewModel, shows a confirmation toast and closes the sheet. The layout is inflated
 * in onCreateView. The click listeners are attached in onViewCreated only after viewModel is
 * assigned, so a click cannot reach the lateinit field before it is set.
 */
package com.lornetor.habitify.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lornetor.habitify.R
import com.lornetor.habitify.viewmodel.HabitViewModel

class SkipCreditPurchaseBottomSheet : BottomSheetDialogFragment() {

    private lateinit var viewModel: HabitViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_skip_credits, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to requireActivity() gives this sheet the same HabitViewModel instance as the
        // host activity and any other fragment that uses that activity as owner.
        viewModel = ViewModelProvider(requireActivity()).get(HabitViewModel::class.java)

        // Because of the !!, the sheet crashes here if the layout lacks any of the three card ids.
        view.findViewById<View>(R.id.cardOption1)!!.setOnClickListener {
            simulatePurchase(5, 1) // 1 month validity
        }

        view.findViewById<View>(R.id.cardOption2)!!.setOnClickListener {
            simulatePurchase(10, 1) // 1 month validity
        }

        view.findViewById<View>(R.id.cardOption3)!!.setOnClickListener {
            simulatePurchase(15, 2) // 2 months validity
        }
    }

    /**
     * The toast and dismiss run as soon as purchaseCredits returns. Nothing here checks whether
     * the purchase took effect.
     */
    private fun simulatePurchase(amount: Int, validityMonths: Int) {
        viewModel.purchaseCredits(amount, validityMonths)
        Toast.makeText(requireContext(), "Purchase successful! $amount credits added.", Toast.LENGTH_SHORT).show()
        dismiss()
    }
}
