package tasks;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the task engine's configuration server. Listens on 127.0.0.1 on an ephemeral port
 * and answers GET /config with the task configuration it was given, stamped with a SHA-256
 * configHash of that configuration and the time of the answer. It stops by itself after maxLifeMs.
 */
public class ConfigServer {
    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();
    private volatile String configuration;

    public ConfigServer(String configuration, long maxLifeMs) throws IOException {
        this.configuration = configuration;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", exchange -> {
            requests.incrementAndGet();
            String body = configuration.trim();
            String stamped = "{\"configHash\":\"" + sha256(body) + "\",\"timestamp\":" + System.currentTimeMillis()
                    + "," + body.substring(1);
            byte[] bytes = stamped.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(maxLifeMs);
            } catch (InterruptedException ignored) {
            }
            server.stop(0);
        }, "config-server-stopper");
        stopper.setDaemon(true);
        stopper.start();
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
    }

    public void stop() {
        server.stop(0);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
