package com.welbefen.opendoor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking HTTP GET; call it off the main thread.
 */
public class HttpRequester {
    private static final int TIMEOUT_MS = 15000;

    /** @return the body as UTF-8 text; throws on a non-2xx status or a network error */
    public String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            // This sends the request and blocks until a status arrives or a timeout expires.
            int code = conn.getResponseCode();
            // Any 200 to 299 status passes; anything else, such as 404 or 500, throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on the error path too, so the connection is always released.
            conn.disconnect();
        }
    }
}
