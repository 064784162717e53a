package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns the link of a video test into a playable URL by asking the configured video link
 * retrieval server, which answers with the URL on the first line of its response.
 */
abstract class TUMediaURLResolver {

    private static final String TAG = "TUMediaURLResolver";
    private static final int TIMEOUT_MS = 10000;

    protected final TTQoSVideoConfig videoConfig;
    private TTQoSTestStatusEnum status = TTQoSTestStatusEnum.NOT_PERFORMED;

    TUMediaURLResolver(TTQoSVideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    /** The platform name the retrieval server is asked for. */
    protected abstract String getPlatform();

    public TTQoSTestStatusEnum getStatus() {
        return status;
    }

    /**
     * @return the URL to play, or null (the reason is in {@link #getStatus()})
     */
    public String getVideoURL(Context context, String resolverServer, String sessionId) {
        if (resolverServer == null || resolverServer.isEmpty()) {
            status = TTQoSTestStatusEnum.UNABLE_TO_START;
            return null;
        }
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            String request = Uri.parse(resolverServer).buildUpon()
                    .appendQueryParameter("platform", getPlatform())
                    .appendQueryParameter("link", videoConfig.getVideoTestLink())
                    .appendQueryParameter("session", sessionId == null ? "" : sessionId)
                    .build().toString();
            connection = (HttpURLConnection) new URL(request).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                status = TTQoSTestStatusEnum.ERROR;
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String url = reader.readLine();
            if (url == null || url.trim().isEmpty()) {
                status = TTQoSTestStatusEnum.ERROR;
                return null;
            }
            status = TTQoSTestStatusEnum.COMPLETED;
            return url.trim();
        } catch (java.net.UnknownHostException e) {
            status = TTQoSTestStatusEnum.DNS_ERROR;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Cannot resolve the video link.", e);
            status = TTQoSTestStatusEnum.CONNECTIVITY_ISSUE;
        } finally {
            TUUtilityFunctions.ioStreamSafeClose(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
