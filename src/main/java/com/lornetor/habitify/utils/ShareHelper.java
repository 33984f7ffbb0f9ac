/*
 * Builds a one-line plain-text message from an achievement's title and description and offers it
 * through the system share chooser.
 */
package com.lornetor.habitify.utils;

import android.content.Context;
import android.content.Intent;

import com.lornetor.habitify.data.model.Achievement;

/**
 * Shares an unlocked achievement as plain text through the system share sheet.
 */
public class ShareHelper {

    public static void shareAchievement(Context context, Achievement achievement) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        String description = achievement.getDescription();
        send.putExtra(Intent.EXTRA_TEXT, "I unlocked the \"" + achievement.getTitle() + "\" achievement"
                + (description.isEmpty() ? "" : ": " + description));
        context.startActivity(Intent.createChooser(send, "Share achievement"));
    }
}
