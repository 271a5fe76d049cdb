/*
 * Encodes a parameter map as an application/x-www-form-urlencoded body, posts it, and reads back
 * the whole answer as UTF-8 text. The body is built before the connection is opened so its byte
 * length is known for fixed-length streaming. The finally block disconnects the connection on
 * every path, including a thrown IOException.
 */
package dk.torrodex.android.motiondetectorpro.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to the server and returns the body of its answer.
 */
public class HttpContentHandler {

    /**
     * Milliseconds, used for both the connect and the read timeout: 30 seconds each.
     */
    private static final int TIMEOUT = 30000;

    public String sendHttpRequest(String url, HashMap<String, String> parameters) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // An ampersand goes between pairs, never before the first, and the pair order follows
            // HashMap iteration.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        // URLEncoder output is plain ASCII, so the byte count here equals the form's char count.
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Sends a Content-Length of body.length, so exactly that many bytes must be written
            // below.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            // an error answer's body is returned too: the caller's parse tells a server error from a picture's address
            InputStream in = connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return "";      // an error answer without a body
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
