/*
 * Lets the user pick a deposit amount from chips and simulates paying it into the PledgeManager
 * balance. The bank balance is shown once, at creation. Pay reads the selected chip, parses its
 * text into an amount, and disables the button for a 1.5-second delay on the main thread before
 * asking PledgeManager to load the money. Success shows a toast and closes the screen; an error
 * shows its message and re-enables the button for another try.
 */
package com.lornetor.habitify.ui.accountability;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lornetor.habitify.R;
import com.lornetor.habitify.accountability.PledgeManager;

import java.util.Locale;

public class PaymentSimulationActivity extends AppCompatActivity {

    private ChipGroup cgAmounts;
    private MaterialButton btnPay;
    private View btnBack;
    private TextView tvBankBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_simulation);

        cgAmounts = findViewById(R.id.cgAmounts);
        btnPay = findViewById(R.id.btnPay);
        btnBack = findViewById(R.id.btnBack);
        tvBankBalance = findViewById(R.id.tvBankBalance);

        btnBack.setOnClickListener(v -> finish());

        updateBankBalance();

        btnPay.setOnClickListener(v -> {
            processPayment();
        });
    }

    private void processPayment() {
        int checkedId = cgAmounts.getCheckedChipId();
        // ChipGroup returns -1 when no chip is checked.
        if (checkedId == -1) {
            Toast.makeText(this, "Please select an amount", Toast.LENGTH_SHORT).show();
            return;
        }

        Chip chip = findViewById(checkedId);
        // The chip text must parse as a number once the rupee sign is stripped; "₹500" becomes
        // 500.0.
        String amountStr = chip.getText().toString().replace("₹", "");
        double amount = Double.parseDouble(amountStr);

        // Show loading state (visually)
        btnPay.setEnabled(false);
        // The button is disabled before the delay so a second tap cannot queue another deposit
        // while this one waits.
        btnPay.setText("Processing...");

        // Simulate a small processing delay
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            PledgeManager.getInstance(this).loadMoneyFromBank(amount, "Deposit via UPI Simulation",
                    new PledgeManager.BankTransactionCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(PaymentSimulationActivity.this,
                                    "Successfully deposited ₹" + amount, Toast.LENGTH_LONG).show();
                            finish();
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(PaymentSimulationActivity.this, message, Toast.LENGTH_LONG).show();
                            // The button is restored only on error; on success the activity
                            // finishes instead, so the shown balance is never refreshed here.
                            btnPay.setEnabled(true);
                            btnPay.setText("Pay via UPI");
                        }
                    });
        }, 1500); // 1.5s processing time
    }

    private void updateBankBalance() {
        if (tvBankBalance != null) {
            double balance = PledgeManager.getInstance(this).getSimulatedBankBalance();
            tvBankBalance.setText(String.format(Locale.getDefault(), "Available Balance: ₹%.2f", balance));
        }
    }
}
