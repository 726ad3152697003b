/*
 * Runs off the calling thread to write the JPEG bytes to the file, ask the media scanner to index
 * it, and then decode the same bytes into a width x height thumbnail. The thumbnail is posted to
 * the handler, and the handler's thread consumes it. When the write fails, nothing is scanned or
 * posted.
 */
package org.hh.cameraremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Handler;

import com.jaltatec.library.utils.zhy.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a JPEG to its file, has it scanned into the gallery, and posts a width x height
 * thumbnail to the handler as ACTION_EXTRACT_THUMBNAIL.
 */
public class SavePictureThread extends Thread {
    private final Context context;
    private final Handler handler;
    private final byte[] jpeg;
    private final File file;
    private final int width;
    private final int height;

    public SavePictureThread(Context context, Handler handler, byte[] jpeg, File file, int width, int height) {
        // Holds the application context, so the thread does not keep the caller's Activity alive.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.jpeg = jpeg;
        this.file = file;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // try-with-resources closes the stream whether the write succeeds or throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            L.e(e);
            // Returning here means a failed file is never scanned and no thumbnail message is
            // sent.
            return;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        // extractThumbnail scales and centre-crops to width x height, and OPTIONS_RECYCLE_INPUT
        // frees the full-size decoded bitmap afterwards.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length),
                width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // The message carries ACTION_EXTRACT_THUMBNAIL as what and the thumbnail as obj, and is
        // delivered on the handler's looper.
        handler.obtainMessage(CameraActivity.ACTION_EXTRACT_THUMBNAIL, thumbnail).sendToTarget();
    }
}
