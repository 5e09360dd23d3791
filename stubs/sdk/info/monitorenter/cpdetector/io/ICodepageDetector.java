// Stand-in for the cpdetector library (not served by any registry here): only the members the app
// calls.
package info.monitorenter.cpdetector.io;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;

/** Guesses the charset of a document; null when it cannot tell. */
public interface ICodepageDetector {
    Charset detectCodepage(URL url) throws IOException;
}
