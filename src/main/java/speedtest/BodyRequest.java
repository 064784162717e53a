package speedtest;

/**
 * An upload request whose random data is framed by a fixed body before it and a trailer after it.
 */
public class BodyRequest extends Request {
    public final String body;
    public final String trailer;

    public BodyRequest(String url, int timeoutMs, String body, String trailer) {
        super(url, "POST", timeoutMs);
        this.body = body;
        this.trailer = trailer;
    }

    public String getBody() {
        return body;
    }

    public String getTrailer() {
        return trailer;
    }
}
