/*
 * Blocking HTTP helpers around HttpURLConnection. fetch does a GET and follows 301 and 302
 * redirects by hand, and returns the body bytes only when the final answer is 200. Otherwise it
 * returns null. fetch lets IOExceptions escape, while post turns them into null. Each fetch uses a
 * new instance, so the redirect counter starts from zero.
 */
package com.cmcm.osvideo.userlog.impl;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpFetcher {
    /**
     * Counts redirect hops within one request; followRedirect gives up once this exceeds 20.
     */
    private int redirectCount = 0;

    public static byte[] fetch(String url) throws IOException {

        return new HttpFetcher().request(url);
    }

    /**
     * Posts the form body and returns the response text when the answer is 200, otherwise null.
     * Blocks, so callers run it off the main thread.
     */
    public static String post(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // A null body is written as zero bytes.
            conn.getOutputStream().write(body == null ? new byte[0] : body);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] ret = readStream(conn.getInputStream());
            // readStream gives null if reading failed, and that null is passed on.
            return ret == null ? null : new String(ret, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private byte[] request(String url) throws IOException {

        byte[] ret = null;
        HttpURLConnection conn = null;
        HttpURLConnection redirectedConn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);

            if (conn != null) {
                redirectCount = 0;
                int respCode = conn.getResponseCode();
                // Only 302 and 301 are followed; any other code is treated as the final answer.
                if (respCode == HttpURLConnection.HTTP_MOVED_TEMP || respCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    redirectedConn = (HttpURLConnection) followRedirect(conn);
                } else {
                    redirectedConn = conn;
                }

                if (redirectedConn != null) {
                    respCode = redirectedConn.getResponseCode();
                    switch (respCode) {
                        case HttpURLConnection.HTTP_OK:
                            ret = HttpFetcher.readStream(redirectedConn.getInputStream());
                            break;
                        default:
                            break;
                    }

                    // The final status code is logged at error level for every response, 200
                    // included.
                    Log.e("AdwareHttpConnector",
                            Integer.toString(respCode));
                }
            }
        } finally {
            // Both handles are disconnected; when no redirect happened they are the same
            // connection.
            if (redirectedConn != null) {
                redirectedConn.disconnect();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return ret;
    }

    /**
     * Opens the Location target and recurses while it answers 301 or 302 with a different Location
     * and redirectCount is at most 20. It returns null when the next Location repeats the current
     * one or the count runs out. On an exception it returns the last connection opened, or null if
     * none was. The incoming connection is disconnected in finally.
     */
    private URLConnection followRedirect(HttpURLConnection conn) {

        URLConnection urlConnection = null;

        try {
            String location = conn.getHeaderField("location");
            HttpURLConnection nextConn = (HttpURLConnection) (new URL(location).openConnection());
            urlConnection = nextConn;
            int respCode = nextConn.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_MOVED_TEMP || respCode == HttpURLConnection.HTTP_MOVED_PERM) {
                String redirectUrl = nextConn.getHeaderField("location");
                // Only the previous Location is compared, case-insensitively; longer cycles are
                // stopped by the counter.
                if (!location.equalsIgnoreCase(redirectUrl) && redirectCount <= 20) {
                    redirectCount++;
                    return followRedirect(nextConn);
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // Ignored; the last opened connection is returned
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return urlConnection;
    }

    /**
     * Reads to end of stream in 1 KB chunks. Any exception is printed and makes the result null,
     * discarding the bytes read so far.
     */
    private static byte[] readStream(InputStream stream) {
        byte[] ret = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte[] buf = new byte[1024];
            int count = 0;
            while ((count = stream.read(buf)) != -1) {
                outputStream.write(buf, 0, count);
            }
            ret = outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
