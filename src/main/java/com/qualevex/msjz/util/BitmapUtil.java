package com.qualevex.msjz.util;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture file helpers for the upload of feedback images.
 */
public class BitmapUtil {

    /**
     * The picture type read from the file's first bytes: "png", "gif", otherwise "jpg".
     */
    public static String getPicType(String path) {
        // Four bytes cover both signatures; a shorter file that matches neither falls through to
        // "jpg".
        byte[] head = new byte[4];
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            int n = is.read(head);
            // The first byte is masked because Java bytes are signed and 0x89 would read as
            // negative.
            if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                return "png";
            }
            if (n >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
                return "gif";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.close(is);
        }
        return "jpg";
    }

    /**
     * Saves as PNG for a ".png" path, otherwise as JPEG; returns whether it was written.
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream os = null;
        try {
            os = new FileOutputStream(path);
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            return bitmap.compress(format, 90, os);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtil.close(os);
        }
    }
}
