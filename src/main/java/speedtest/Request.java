package speedtest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request of a transfer test.
 */
public class Request {
    public final String url;
    public final String method;
    public final int timeoutMs;

    public Request(String url, String method, int timeoutMs) {
        this.url = url;
        this.method = method;
        this.timeoutMs = timeoutMs;
    }

    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        conn.setUseCaches(false);
        if ("POST".equals(method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
        }
        return conn;
    }
}
