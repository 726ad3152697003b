/*
 * Builds a single ACTION_SEND intent and opens it through a chooser: an image path makes it a PNG
 * stream share, with no path it is typed as plain text, and any text is added as EXTRA_TEXT in
 * both cases.
 */
package com.jaltatec.blesports;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

/**
 * Shares a text and/or an image file through the system share sheet.
 */
public class ShareUtil {

    public static void showShare(Activity activity, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imagePath != null) {
            intent.setType("image/png");
            // Lets the chosen app read the stream uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, UriUtils.file2Uri(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
