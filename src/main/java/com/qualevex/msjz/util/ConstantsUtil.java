package com.qualevex.msjz.util;

import com.qualevex.msjz.app.MyApp;

import java.io.File;

/**
 * Server addresses and working directories. Both server bases come from the system property
 * "msjz.server" (no trailing '/'). The directories end with File.separator and sit under the
 * app's external files directory, which DownloadManager and the FileProvider paths cover.
 */
public class ConstantsUtil {
    /**
     * Read once when the class loads; setting the property later changes nothing.
     */
    public static final String URL_BASE = System.getProperty("msjz.server", "http://localhost:8080");
    public static final String URL_BASE_YT = System.getProperty("msjz.server", "http://localhost:8080");

    /**
     * Must stay above the directory constants, which are built from it in textual order.
     */
    private static final String ROOT_DIR = getRootDir();

    public static final String LOG_DIR = ROOT_DIR + "log" + File.separator;
    public static final String IMAGE_CACHE_DIR = ROOT_DIR + "imageCache" + File.separator;
    public static final String DOWNLOAD_BOOK_DIR = ROOT_DIR + "downloadBook" + File.separator;
    public static final String CACHE_BOOK_DIR = ROOT_DIR + "cacheBook" + File.separator;
    public static final String APK_DIR = ROOT_DIR + "apk" + File.separator;

    private static String getRootDir() {
        // MyApp.mInstance must be set before this class loads; null external storage falls back to
        // the internal files directory.
        File dir = MyApp.mInstance.getExternalFilesDir(null);
        if (dir == null) {
            dir = MyApp.mInstance.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
