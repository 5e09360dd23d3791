// Stand-in for the cpdetector library (not served by any registry here): only the members the app
// calls.
package info.monitorenter.cpdetector.io;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the charset an XML declaration or an HTML meta tag names; null when there is none. */
public class ParsingDetector extends AbstractCodepageDetector {
    private static final Pattern DECLARATION = Pattern.compile(
            "<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)|<meta[^>]*charset\\s*=\\s*[\"']?([A-Za-z0-9._:-]+)",
            Pattern.CASE_INSENSITIVE);
    private final boolean mVerbose;

    public ParsingDetector(boolean verbose) {
        mVerbose = verbose;
    }

    @Override
    protected Charset detect(byte[] data) {
        // The declaration is ASCII, so reading the bytes as Latin-1 finds it in any ASCII-based charset.
        Matcher matcher = DECLARATION.matcher(new String(data, Charset.forName("ISO-8859-1")));
        if (!matcher.find()) {
            return null;
        }
        String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException e) {
            if (mVerbose) {
                System.err.println("ParsingDetector: unknown charset " + name);
            }
            return null;
        }
    }
}
