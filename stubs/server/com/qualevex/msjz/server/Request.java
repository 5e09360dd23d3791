/*
 * Part of the stand-in server (see StandInServer): one HTTP request as the app sends it, with the
 * readers for its encodings (query, hand-built form bodies, Base64 form fields, Cryptor bodies and
 * multipart uploads). The request's "Content-Encoding: gzip" header is ignored: bodies are plain.
 */
package com.qualevex.msjz.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.cryptonode.jncryptor.Cryptor;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Request {
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    private final Map<String, String> mQuery;
    private final byte[] mBody;
    private final String mContentType;
    private Map<String, String> mForm;

    Request(HttpExchange exchange) throws IOException {
        mQuery = pairs(exchange.getRequestURI().getRawQuery());
        mBody = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        mContentType = type == null ? "" : type;
    }

    /** A query parameter, or null. */
    String query(String name) {
        return mQuery.get(name);
    }

    /** A field of the form body (key=value&…, values URL-decoded), else of the query, or null. */
    String form(String name) {
        if (mForm == null) {
            mForm = pairs(text());
        }
        return mForm.containsKey(name) ? mForm.get(name) : mQuery.get(name);
    }

    /** A form field that the app sent as URL-encoded Base64 of UTF-8 text; "" when missing. */
    String base64(String name) {
        String value = form(name);
        return value == null ? "" : new String(Base64.getMimeDecoder().decode(value), UTF_8);
    }

    /** The raw body as UTF-8 text. */
    String text() {
        return new String(mBody, UTF_8);
    }

    /** The whole body is Cryptor.encode(json). */
    JsonObject crypt() throws Exception {
        return JsonParser.parseString(Cryptor.decode(text().trim())).getAsJsonObject();
    }

    /** The parts of a multipart/form-data body, by field name. */
    Map<String, byte[]> multipart() {
        String boundary = mContentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(mBody, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find() && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(ISO_8859_1));
            }
        }
        return parts;
    }

    private static Map<String, String> pairs(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }
}
