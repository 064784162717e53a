package speedtest;

/**
 * A POST that streams random data with no body around it.
 */
public class StreamingRequest extends Request {
    public StreamingRequest(String url, int timeoutMs) {
        super(url, "POST", timeoutMs);
    }
}
