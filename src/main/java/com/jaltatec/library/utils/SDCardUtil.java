package com.jaltatec.library.utils;

import java.io.File;

/**
 * Files under the external storage root. The directory is created when missing; the file itself
 * is not.
 */
public class SDCardUtil {

    public static File newFile(String dir, String fileName) {
        File directory = SystemUtil.getStorageDir(dir);
        directory.mkdirs();
        return new File(directory, fileName);
    }

    /**
     * prefix + yyyyMMddHHmmss + "." + extension, e.g. "app20240101120000.apk".
     */
    public static File newFileWithTimestamp(String dir, String prefix, String extension) {
        return newFile(dir, prefix + DateUtil.getCurrentCompatDateTimeString() + "." + extension);
    }
}
