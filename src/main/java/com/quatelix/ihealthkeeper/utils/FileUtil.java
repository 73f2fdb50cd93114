package com.quatelix.ihealthkeeper.utils;

import android.content.Context;

import java.io.File;

/**
 * Download folder and file removal.
 */
public class FileUtil {

    private static final String DOWNLOAD_DIR = "download";

    /**
     * The app's download folder (on external storage when present, else internal), created when
     * missing. The path ends with a separator, so a file name can be appended directly.
     */
    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(DOWNLOAD_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), DOWNLOAD_DIR);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** Deletes the file at path if it exists. */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
