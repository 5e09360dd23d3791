// Stand-in for the cpdetector library (not served by any registry here): only the members the app
// calls.
package info.monitorenter.cpdetector.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;

/** Reads the whole document and lets the subclass look at its bytes. */
public abstract class AbstractCodepageDetector implements ICodepageDetector {

    @Override
    public Charset detectCodepage(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return detect(out.toByteArray());
        } finally {
            in.close();
        }
    }

    protected abstract Charset detect(byte[] data);
}
