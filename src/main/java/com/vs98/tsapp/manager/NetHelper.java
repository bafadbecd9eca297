/*
 * Fetches a URL's whole body as decoded text, closing the connection whichever way the call ends.
 */
package com.vs98.tsapp.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetHelper {

    /** GETs the URL and returns the body as text; fails on any status but 200. */
    public static String fetchText(String url, String charset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each wait at most ten seconds before throwing.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decoding only after every byte is buffered keeps multi-byte characters that are
            // split across 4096-byte reads intact; an unknown charset name throws
            // UnsupportedEncodingException.
            return out.toString(charset);
        } finally {
            connection.disconnect();
        }
    }
}
