package org.hh.cameraremote;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtil {
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Pictures/RemoteCamera in shared storage; it may not exist yet.
     */
    public static File getPictureDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "RemoteCamera");
    }

    /**
     * Turns the preview so it stands upright on the current display rotation; the front camera is
     * mirrored.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * IMG_yyyyMMdd_HHmmss_n.jpg in the picture directory, which is created when missing; n tells
     * apart the shots of one burst. Only MEDIA_TYPE_IMAGE is supported; other types give null.
     */
    public static File getOutputMediaFile(int type, int n) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = getPictureDirectory();
        dir.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(dir, "IMG_" + time + "_" + n + ".jpg");
    }
}
