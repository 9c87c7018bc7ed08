/*
 * Sends one blocking HTTP POST of form fields and reads the whole reply as UTF-8 text. APIService
 * calls it from a background task, and the tests call it directly to seed or read the portal's
 * state. Any IOException or RuntimeException raised on the way is logged through ShowInfo and
 * turned into an empty reply.
 */
package com.zalrolio.darcclubemployee;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpHandler {

    /**
     * Posts params as a form to url and returns the response body; a failed request gives an
     * empty string, never null, so that callers parsing it only meet a JSONException.
     */
    public String sendPostRequest(String url, HashMap<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            // Fields are joined as key=value pairs with & between them, in HashMap iteration
            // order, with both sides URL-encoded. For example, {name: "a b"} becomes name=a+b, and
            // a null value is sent as the text null.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream output = connection.getOutputStream()) {
                output.write(form.toString().getBytes("UTF-8"));
            }
            // getInputStream throws IOException for an error status such as 404, so such replies
            // end in the catch and give an empty string rather than the error body.
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            ShowInfo.showLog("HttpHandler", url + ": " + e);
            return "";
        }
    }
}
