/*
 * Sends one blocking JSON POST to GlobalConfig.serverUrl plus the given path and parses the reply
 * into a JSONObject. Any exception is logged and turned into null, whether from connecting, a
 * timeout, I/O or an unparseable body, so callers must test for null before reading fields.
 * Connect and read timeouts are 10 seconds each.
 */
package com.cyvalio.sdk.core.request;

import com.cyvalio.sdk.core.config.GlobalConfig;
import com.cyvalio.sdk.core.log.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to GlobalConfig.serverUrl + path; every client call to the SDK's server goes through it.
 */
public class RequestHelper {
    /**
     * @return the parsed answer, or null on a network error
     */
    public static JSONObject post(String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // Plain string concatenation, so the separator must come from one side, e.g. a
            // serverUrl without a trailing slash needs a path like "/login".
            connection = (HttpURLConnection) new URL(GlobalConfig.serverUrl + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Status 400 and above reads the error stream, so a JSON error body from the server is
            // still parsed and returned rather than null.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            // Decoded as UTF-8 to match the request charset; a body that is not a JSON object
            // throws here and ends as null.
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (Exception e) {
            Logger.error("request " + path + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so the connection is released on every path.
                connection.disconnect();
            }
        }
    }
}
