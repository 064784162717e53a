package sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the servers the measurement SDK's active tests and exports talk to. All listen on
 * 127.0.0.1 and stop by themselves after maxLifeMs.
 * <ul>
 * <li>{@link Http} (ephemeral port): GET /download/N sends N random bytes (throughput download);
 * PUT or POST /upload... reads and counts the body (throughput upload); GET /video/clip.webm
 * serves a small WebM clip (a VP8 track of real container structure, the frames are filler);
 * GET /resolve?platform=&link= answers the local URL of the named clip (video link retrieval);
 * POST /export?type=&name=&file= receives an exported database or log archive and keeps it;
 * /register stands in for the registration (and key check) server: it counts the requests and
 * refuses every one (403).</li>
 * <li>{@link UdpEcho}: echoes every datagram back to its sender (server response test).</li>
 * </ul>
 */
public final class SdkServers {

    private SdkServers() {}

    /** One file the export endpoint received. */
    public static final class Upload {
        public final String query;
        public final String deploymentKey;
        public final byte[] body;

        Upload(String query, String deploymentKey, byte[] body) {
            this.query = query;
            this.deploymentKey = deploymentKey;
            this.body = body;
        }
    }

    public static final class Http {
        private final HttpServer server;
        private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "sdk-stand-in-http");
            thread.setDaemon(true);
            return thread;
        });
        public final AtomicLong bytesSent = new AtomicLong();
        public final AtomicLong bytesReceived = new AtomicLong();
        public final AtomicLong videoBytesSent = new AtomicLong();
        public final AtomicLong registrationRequests = new AtomicLong();
        public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
        private final byte[] clip;

        private final long bytesPerSecond;

        /**
         * @param bytesPerSecond the rate transfers are held to (a link of that speed); 0 = unlimited
         */
        public Http(long maxLifeMs, int clipMillis, long bytesPerSecond) throws IOException {
            this.bytesPerSecond = bytesPerSecond;
            clip = webmClip(clipMillis);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/download/", this::download);
            server.createContext("/upload", this::upload);
            server.createContext("/video/", exchange -> {
                send(exchange, 200, "video/webm", clip);
                videoBytesSent.addAndGet(clip.length);
            });
            server.createContext("/resolve", exchange -> {
                String link = param(exchange.getRequestURI().getRawQuery(), "link");
                send(exchange, link == null ? 404 : 200, "text/plain",
                        (baseUrl() + "/video/" + link).getBytes(StandardCharsets.UTF_8));
            });
            server.createContext("/export", this::export);
            server.createContext("/register", exchange -> {
                registrationRequests.incrementAndGet();
                exchange.getRequestBody().readAllBytes();
                send(exchange, 403, "text/plain", new byte[0]);
            });
            server.setExecutor(executor);
            server.start();
            Thread stopper = new Thread(() -> {
                try {
                    Thread.sleep(maxLifeMs);
                } catch (InterruptedException ignored) {
                }
                stop();
            }, "sdk-stand-in-http-stopper");
            stopper.setDaemon(true);
            stopper.start();
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort();
        }

        public void stop() {
            server.stop(0);
            executor.shutdownNow();
        }

        private void download(HttpExchange exchange) throws IOException {
            long bytes;
            try {
                bytes = Long.parseLong(exchange.getRequestURI().getPath().substring("/download/".length()));
            } catch (NumberFormatException e) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes);
            byte[] buffer = new byte[16 * 1024];
            new Random().nextBytes(buffer);
            try (OutputStream out = exchange.getResponseBody()) {
                long left = bytes;
                while (left > 0) {
                    int n = (int) Math.min(buffer.length, left);
                    out.write(buffer, 0, n);
                    left -= n;
                    bytesSent.addAndGet(n);
                    pace(n);
                }
            }
        }

        private void upload(HttpExchange exchange) throws IOException {
            long count = 0;
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    count += n;
                    pace(n);
                }
            }
            bytesReceived.addAndGet(count);
            send(exchange, 200, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
        }

        /** Holds the transfer to the configured rate. */
        private void pace(int bytes) {
            if (bytesPerSecond <= 0) return;
            try {
                Thread.sleep(bytes * 1000L / bytesPerSecond);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private void export(HttpExchange exchange) throws IOException {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            uploads.add(new Upload(exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("DeploymentKey"), body.toByteArray()));
            send(exchange, body.size() > 0 ? 200 : 400, "text/plain", new byte[0]);
        }

        private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        private static String param(String query, String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /**
     * Echoes datagrams on 127.0.0.1 at the given port (0 = ephemeral), each after delayMs (the
     * round trip of a distant server).
     */
    public static final class UdpEcho {
        private final DatagramSocket socket;
        public final AtomicLong echoed = new AtomicLong();

        public UdpEcho(int port, long delayMs, long maxLifeMs) throws SocketException {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[65535];
                long end = System.nanoTime() + maxLifeMs * 1_000_000L;
                try {
                    socket.setSoTimeout(200);
                } catch (SocketException ignored) {
                }
                while (!socket.isClosed() && System.nanoTime() < end) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                        Thread.sleep(delayMs);
                        socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                        echoed.incrementAndGet();
                    } catch (IOException ignored) {
                        // receive timeout: look at the clock again
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                socket.close();
            }, "sdk-stand-in-udp-echo");
            thread.setDaemon(true);
            thread.start();
        }

        public int port() {
            return socket.getLocalPort();
        }

        public void stop() {
            socket.close();
        }
    }

    /**
     * A WebM file with one 320x240 VP8 track, ten frames a second for the given duration. The
     * container is complete (EBML header, segment info with duration, track entry, one cluster of
     * SimpleBlocks); the frame payloads are filler bytes.
     */
    static byte[] webmClip(int millis) throws IOException {
        ByteArrayOutputStream cluster = new ByteArrayOutputStream();
        cluster.write(element(0xE7, uint(0)));
        Random random = new Random(1);
        for (int t = 0; t < millis; t += 100) {
            byte[] frame = new byte[1500];
            random.nextBytes(frame);
            ByteArrayOutputStream block = new ByteArrayOutputStream();
            block.write(0x81);
            block.write((t >> 8) & 0xFF);
            block.write(t & 0xFF);
            block.write(t == 0 ? 0x80 : 0x00);
            block.write(frame);
            cluster.write(element(0xA3, block.toByteArray()));
        }
        byte[] video = concat(element(0xB0, uint(320)), element(0xBA, uint(240)));
        byte[] track = concat(element(0xD7, uint(1)), element(0x73C5, uint(1)), element(0x83, uint(1)),
                element(0x86, "V_VP8".getBytes(StandardCharsets.US_ASCII)), element(0xE0, video));
        byte[] info = concat(element(0x2AD7B1, uint(1_000_000)),
                element(0x4489, java.nio.ByteBuffer.allocate(8).putDouble(millis).array()));
        byte[] segment = concat(element(0x1549A966, info), element(0x1654AE6B, element(0xAE, track)),
                element(0x1F43B675, cluster.toByteArray()));
        byte[] header = concat(element(0x4286, uint(1)), element(0x42F7, uint(1)), element(0x42F2, uint(4)),
                element(0x42F3, uint(8)), element(0x4282, "webm".getBytes(StandardCharsets.US_ASCII)),
                element(0x4287, uint(2)), element(0x4285, uint(2)));
        return concat(element(0x1A45DFA3, header), element(0x18538067, segment));
    }

    private static byte[] element(int id, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int idBytes = id > 0xFFFFFF ? 4 : id > 0xFFFF ? 3 : id > 0xFF ? 2 : 1;
        for (int i = idBytes - 1; i >= 0; i--) {
            out.write((id >> (8 * i)) & 0xFF);
        }
        out.write(0x01); // eight-byte size
        long size = data.length;
        for (int i = 6; i >= 0; i--) {
            out.write((int) ((size >> (8 * i)) & 0xFF));
        }
        out.write(data);
        return out.toByteArray();
    }

    private static byte[] uint(long value) {
        return java.nio.ByteBuffer.allocate(4).putInt((int) value).array();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }
}
