// Stand-in for the cpdetector library (not served by any registry here): only the members the app
// calls.
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

/** Reads a byte order mark: UTF-8, UTF-16BE or UTF-16LE; null without one. */
public class UnicodeDetector extends AbstractCodepageDetector {
    private static final UnicodeDetector INSTANCE = new UnicodeDetector();

    private UnicodeDetector() {
    }

    public static ICodepageDetector getInstance() {
        return INSTANCE;
    }

    @Override
    protected Charset detect(byte[] data) {
        if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return Charset.forName("UTF-8");
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return Charset.forName("UTF-16BE");
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return Charset.forName("UTF-16LE");
        }
        return null;
    }
}
