package com.jaltatec.library.utils;

import android.os.Environment;

import java.io.File;

/**
 * Image files in the shared pictures directory.
 */
public class CameraUtil {

    /**
     * The file fileName in the public Pictures directory, which is created when missing.
     */
    public static File newImageInMediaStore(String fileName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, fileName);
    }
}
