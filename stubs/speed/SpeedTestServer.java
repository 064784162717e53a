package speed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the speed-test servers of the measurement SDK (latency, download, upload and
 * public-IP endpoints). Listens on 127.0.0.1 on an ephemeral port:
 * GET /ping answers at once; GET /download?bytes=N sends N random bytes; POST /upload reads and
 * counts the body; GET /ip answers the caller's address. It stops by itself after maxLifeMs.
 */
public class SpeedTestServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "speed-test-server");
        thread.setDaemon(true);
        return thread;
    });
    public final AtomicLong pings = new AtomicLong();
    public final AtomicLong bytesSent = new AtomicLong();
    public final AtomicLong bytesReceived = new AtomicLong();

    public SpeedTestServer(long maxLifeMs) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ping", exchange -> {
            pings.incrementAndGet();
            reply(exchange, "pong");
        });
        server.createContext("/download", this::download);
        server.createContext("/upload", this::upload);
        server.createContext("/ip", exchange ->
                reply(exchange, exchange.getRemoteAddress().getAddress().getHostAddress()));
        server.setExecutor(executor);
        server.start();
        Thread reaper = new Thread(() -> {
            try {
                Thread.sleep(maxLifeMs);
            } catch (InterruptedException e) {
                return;
            }
            stop();
        }, "speed-test-server-reaper");
        reaper.setDaemon(true);
        reaper.start();
    }

    /** The base address, e.g. http://127.0.0.1:41234 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void download(HttpExchange exchange) throws IOException {
        long size = 8L * 1024 * 1024;
        String query = exchange.getRequestURI().getQuery();
        if (query != null && query.startsWith("bytes=")) {
            size = Long.parseLong(query.substring(6));
        }
        byte[] chunk = new byte[64 * 1024];
        new Random().nextBytes(chunk);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            long left = size;
            while (left > 0) {
                int n = (int) Math.min(chunk.length, left);
                out.write(chunk, 0, n);
                bytesSent.addAndGet(n);
                left -= n;
            }
        } catch (IOException e) {
            // the client stopped reading: the test is over
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        long count = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = exchange.getRequestBody()) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                count += read;
                bytesReceived.addAndGet(read);
            }
        } catch (IOException e) {
            // the client closed the stream when its time was up
            exchange.close();
            return;
        }
        reply(exchange, Long.toString(count));
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
