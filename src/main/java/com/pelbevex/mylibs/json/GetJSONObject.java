/*
 * Blocking HTTP GET that returns the body parsed as one JSON object, with 10 second connect and
 * read timeouts. It does network I/O, so on Android it must run off the main thread.
 */
package com.pelbevex.mylibs.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetJSONObject {

    /**
     * Fetches the address with an HTTP GET and parses the body as one JSON object.
     */
    public static JSONObject getJSONObject(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Only 200 is accepted; any other code, including other 2xx codes, becomes an
            // IOException naming the code and the url.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The whole body is buffered and then decoded as UTF-8. A body that isn't a JSON
            // object throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs even when the status check, the read or the parse throws.
            connection.disconnect();
        }
    }
}
