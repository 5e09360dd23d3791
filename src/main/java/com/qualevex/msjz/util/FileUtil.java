package com.qualevex.msjz.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and asset reading and writing, all as UTF-8 text.
 */
public class FileUtil {

    /**
     * The text of an asset file, "" when it can't be read.
     */
    public static String readAssetFile(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            // Decoded as UTF-8 whatever the asset's encoding.
            return readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(is);
        }
    }

    /**
     * The text of a file, null when it doesn't exist or can't be read.
     */
    public static String readFile(String path) {
        File file = new File(path);
        // A missing file and a read error both give null; an empty file gives "".
        if (!file.exists()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(is);
        }
    }

    public static boolean deleteFile(String path) {
        // false when nothing was deleted, for a missing path or a non-empty directory.
        return new File(path).delete();
    }

    /**
     * Size in bytes, 0 when the file is missing.
     */
    public static int getFileSize(String path) {
        return (int) new File(path).length();
    }

    public static boolean writeToFile(String path, String content, boolean append) {
        FileOutputStream os = null;
        try {
            File file = new File(path);
            // Creates missing parent directories first; the path must name a parent, as a bare
            // file name has none.
            file.getParentFile().mkdirs();
            // With append false the old contents are replaced; with true the text goes on the end.
            os = new FileOutputStream(file, append);
            os.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(os);
        }
    }

    private static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads to the end of the stream in 4 KB pieces; closing is left to the caller.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoding once all bytes are in keeps a multi-byte character split across two reads
        // whole.
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Closes a stream that may be null; a failure is only logged.
     */
    static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
