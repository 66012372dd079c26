/*
 * Fetches a URL's whole body into a byte array for the network loader to decode, giving up when
 * connecting or reading is too slow.
 */
package com.velrelor.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a URL fully over HttpURLConnection.
 */
class Downloader {

    byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds, 15 s to connect and 20 s between reads; running out of
        // either throws an IOException to the caller.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Runs after the stream has been closed, whether the copy finished or threw.
            connection.disconnect();
        }
    }
}
