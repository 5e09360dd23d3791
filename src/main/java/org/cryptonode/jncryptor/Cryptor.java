package org.cryptonode.jncryptor;

import com.qualevex.msjz.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * The app's own text cipher for the encrypted request bodies and the getMyInfo reply: Base64 of
 * an AES256JNCryptor (RNCryptor v3) payload made with one password shared with the server. Plain
 * Java, so a server can use this same class. Failures come out as RuntimeException.
 */
public class Cryptor {
    /**
     * Must equal the server's password; with any other value neither side can read the other's
     * payloads.
     */
    public static final String PASSWORD = "msjz-standin-cryptor-password";

    public static String encode(String text) {
        try {
            // A null text throws NullPointerException here. RNCryptor v3 uses fresh random salts
            // and IV, so equal texts encrypt differently.
            byte[] data = new AES256JNCryptor().encryptData(text.getBytes("UTF-8"), PASSWORD.toCharArray());
            return Base64.encode(data);
        } catch (CryptorException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decode(String text) {
        try {
            // A wrong password or an altered payload fails here and comes out as RuntimeException.
            byte[] data = new AES256JNCryptor().decryptData(Base64.decode(text), PASSWORD.toCharArray());
            return new String(data, "UTF-8");
        } catch (CryptorException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
