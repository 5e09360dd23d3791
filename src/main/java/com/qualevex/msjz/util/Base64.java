/*
 * Converts bytes to Base64 text and back. encode reads three bytes at a time into a 24-bit value
 * and emits four characters. decode feeds each character's six bits into a running buffer and
 * emits a byte whenever eight bits are pending. indexOf is the reverse of ALPHABET.
 */
package com.qualevex.msjz.util;

import java.io.ByteArrayOutputStream;

/**
 * Standard Base64 (alphabet with '+' and '/', '=' padding, no line breaks). Plain Java, so a
 * server can use it too.
 */
public class Base64 {
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        // Room for four characters per started group of three bytes. For 2 bytes, (2+2)/3*4 = 4.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            // The group is packed high byte first, with missing bytes left as zero. For "Ma", 0x4D
            // 0x61 becomes 0x4D6100, which is written as "TWE=".
            int b = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) {
                b |= (data[i + 1] & 0xff) << 8;
            }
            if (i + 2 < data.length) {
                b |= data[i + 2] & 0xff;
            }
            sb.append(ALPHABET[(b >> 18) & 0x3f]);
            sb.append(ALPHABET[(b >> 12) & 0x3f]);
            // The third and fourth characters become '=' when the second or third input byte is
            // absent.
            sb.append(i + 1 < data.length ? ALPHABET[(b >> 6) & 0x3f] : '=');
            sb.append(i + 2 < data.length ? ALPHABET[b & 0x3f] : '=');
        }
        return sb.toString();
    }

    /**
     * Skips whitespace and stops at the first '='; throws IllegalArgumentException on any other
     * character outside the alphabet.
     */
    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=') {
                break;
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            int v = indexOf(c);
            if (v < 0) {
                throw new IllegalArgumentException("bad base64 character: " + c);
            }
            // Older bits are shifted out of the int's top, but only the lowest bits+8 bits are
            // read, and at most 13 are pending.
            buffer = (buffer << 6) | v;
            bits += 6;
            if (bits >= 8) {
                // For "TWE=", T and W give 12 bits, so 0x4D is written with 4 bits left. E makes
                // 10, so 0x61 is written with 2 left. Those 2 are then dropped at '='.
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }

    /**
     * Maps, for example, 'a' to 26 and '0' to 52; -1 marks a character outside the alphabet.
     */
    private static int indexOf(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        } else if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        } else if (c == '+') {
            return 62;
        } else if (c == '/') {
            return 63;
        }
        return -1;
    }
}
