package speedtest;

/**
 * A GET whose response body is the downloaded data.
 */
public class DownloadRequest extends Request {
    public DownloadRequest(String url, int timeoutMs) {
        super(url, "GET", timeoutMs);
    }
}
