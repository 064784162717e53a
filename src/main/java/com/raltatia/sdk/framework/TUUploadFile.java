package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads an exported database archive or a log archive to the export endpoint of the
 * configuration, as the raw zip in one POST that names the deployment key and the file.
 */
class TUUploadFile {

    private static final String TAG = "TUUploadFile";
    private static final int TIMEOUT_MS = 30000;

    /**
     * @param isLogArchive true for the SDK's log zips, false for the exported database
     * @return true when the endpoint accepted the file
     */
    public static boolean uploadFile(Context context, String deploymentKey, String name, File file, boolean isLogArchive) {
        if (file == null || !file.isFile() || file.length() == 0) {
            return false;
        }
        String endpoint = TUDSCConfiguration.getATuUpdater(context).getLatestExportUrl();
        if (endpoint == null || endpoint.isEmpty()) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "No export endpoint configured.", null);
            return false;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            String url = Uri.parse(endpoint).buildUpon()
                    .appendQueryParameter("type", isLogArchive ? "logs" : "data")
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("file", file.getName())
                    .build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/zip");
            connection.setRequestProperty("DeploymentKey", deploymentKey == null ? "" : deploymentKey);
            in = new FileInputStream(file);
            out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            int code = connection.getResponseCode();
            TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, "Upload of " + file.getName() + " answered " + code, null);
            return code >= 200 && code < 300;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Upload of " + file.getName() + " failed.", e);
            return false;
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(in);
            TUUtilityFunctions.ioStreamSafeClose(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
