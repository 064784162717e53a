package com.raltatia.sdk.framework;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the configuration from its server.
 */
class TUDSCDownloader {

    private static final String TAG = "TUDSCDownloader";
    private static final int TIMEOUT_MS = 15000;
    private static final TUDSCDownloader instance = new TUDSCDownloader();

    public static TUDSCDownloader getATuDownloader() {
        return instance;
    }

    /** @return the response (also for error statuses), or null when the server could not be reached */
    public TUHttpResponse downloadAsResponse(URL url) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            StringBuilder body = new StringBuilder();
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
            }
            return new TUHttpResponse(code, connection.getHeaderFields(), body.toString().trim(),
                    connection.getHeaderFieldDate("Date", 0L));
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Configuration download failed.", e);
            return null;
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
