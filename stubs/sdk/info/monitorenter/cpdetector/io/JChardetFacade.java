// Stand-in for the cpdetector library (not served by any registry here): only the members the app
// calls.
package info.monitorenter.cpdetector.io;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/** The last resort, always answers: UTF-8 when the bytes are valid UTF-8, else the platform default. */
public class JChardetFacade extends AbstractCodepageDetector {
    private static final JChardetFacade INSTANCE = new JChardetFacade();

    private JChardetFacade() {
    }

    public static ICodepageDetector getInstance() {
        return INSTANCE;
    }

    @Override
    protected Charset detect(byte[] data) {
        // Unlike cpdetector's facade, which runs jchardet, this never names any other charset.
        Charset utf8 = Charset.forName("UTF-8");
        try {
            utf8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
            return utf8;
        } catch (CharacterCodingException e) {
            return Charset.defaultCharset();
        }
    }
}
