// Stand-in for the cpdetector library (not served by any registry here): only the members the app
// calls.
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;

/** US-ASCII when every byte is below 0x80, else null. */
public class ASCIIDetector extends AbstractCodepageDetector {
    private static final ASCIIDetector INSTANCE = new ASCIIDetector();

    private ASCIIDetector() {
    }

    public static ICodepageDetector getInstance() {
        return INSTANCE;
    }

    @Override
    protected Charset detect(byte[] data) {
        for (byte b : data) {
            if (b < 0) {
                return null;
            }
        }
        return Charset.forName("US-ASCII");
    }
}
