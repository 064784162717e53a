package com.raltatia.sdk.framework;

import java.util.List;
import java.util.Map;

/**
 * A downloaded configuration: status, headers, body, and the server's clock from its Date header.
 */
class TUHttpResponse {

    private final int responseCode;
    private final Map<String, List<String>> headers;
    private final String body;
    private final long serverTimeMillis;

    TUHttpResponse(int responseCode, Map<String, List<String>> headers, String body, long serverTimeMillis) {
        this.responseCode = responseCode;
        this.headers = headers;
        this.body = body;
        this.serverTimeMillis = serverTimeMillis;
    }

    public int getResponseCode() { return responseCode; }

    public Map<String, List<String>> getHeaders() { return headers; }

    public String getBodyAsString() { return body; }

    /** Seconds since 1970 by the server's Date header (0 without one). */
    public long getServerTimeInSecs() { return serverTimeMillis / 1000L; }
}
