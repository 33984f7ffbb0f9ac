/*
 * Collects free-text feedback and, on Send, opens a chooser of mail apps with the text as the
 * message body, then closes the screen.
 */
package com.lornetor.habitify.ui.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lornetor.habitify.R;
import com.lornetor.habitify.utils.ThemeManager;

/**
 * Lets the user write feedback and hands the text to an e-mail app.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ThemeManager.getInstance(this).applyTheme(this);

        EditText etFeedback = findViewById(R.id.etFeedback);
        findViewById(R.id.btnSend).setOnClickListener(v -> {
            // Trimmed so that input made only of spaces counts as empty and shows the prompt
            // instead of sending.
            String text = etFeedback.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, "Please write your feedback first", Toast.LENGTH_SHORT).show();
                return;
            }
            // The bare mailto: URI means only apps that handle mail links are offered, with no
            // recipient filled in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Habit Loop Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Send feedback"));
            // The thanks toast and finish run as soon as the chooser starts, whether or not a mail
            // is actually sent.
            Toast.makeText(this, "Thanks for your feedback!", Toast.LENGTH_SHORT).show();
            finish();
        });
    }
}
