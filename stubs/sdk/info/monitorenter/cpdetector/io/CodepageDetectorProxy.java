// Stand-in for the cpdetector library (not served by any registry here): only the members the app
// calls.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Asks its detectors in the order they were added; the first answer wins. */
public class CodepageDetectorProxy implements ICodepageDetector {
    private final List<ICodepageDetector> mDetectors = new ArrayList<>();

    private CodepageDetectorProxy() {
    }

    /** A new proxy with no detectors. */
    public static CodepageDetectorProxy getInstance() {
        // A new proxy comes back on each call, whereas cpdetector's getInstance returns one shared
        // instance.
        return new CodepageDetectorProxy();
    }

    public boolean add(ICodepageDetector detector) {
        return mDetectors.add(detector);
    }

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        for (ICodepageDetector detector : mDetectors) {
            Charset charset = detector.detectCodepage(url);
            if (charset != null) {
                return charset;
            }
        }
        return null;
    }
}
