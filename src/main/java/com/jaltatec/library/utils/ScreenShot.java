package com.jaltatec.library.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jaltatec.library.utils.zhy.L;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity shows.
 */
public class ScreenShot {

    /**
     * Draws the activity's window content and saves it as a PNG at path; failures are logged.
     */
    public static void shoot(Activity activity, String path) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            L.e(e);
        } finally {
            bitmap.recycle();
        }
    }
}
