package maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Local replacement for the coverage tile server and the operator API (127.0.0.1, ephemeral port, stops by itself after
 * the given time). It knows a few operators, each covering a latitude/longitude box with some network types:
 * <ul>
 * <li>{@code GET /?...&zoom=&x=&y=&netwkID=(id|all)&netwkType[]=2G...} renders a 256 x 256 PNG tile: each pixel whose
 * position lies in the box of an operator that matches netwkID and offers one of the asked types is painted in that
 * operator's colour;</li>
 * <li>{@code GET /operators?maxLat=&maxLng=&minLat=&minLng=&zoom=} answers the operators whose box meets the query's box,
 * as a JSON array of {networkId, name, hexColor}.</li>
 * </ul>
 * Every request's query string is kept in {@link #requests}.
 */
public final class CoverageServer implements AutoCloseable {

    public static final class Operator {
        final int id;
        final String name;
        final Color color;
        final double minLat, minLng, maxLat, maxLng;
        final List<String> types;

        public Operator(int id, String name, Color color, double minLat, double minLng, double maxLat, double maxLng,
                String... types) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.minLat = minLat;
            this.minLng = minLng;
            this.maxLat = maxLat;
            this.maxLng = maxLng;
            this.types = List.of(types);
        }
    }

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Operator> operators;
    private final HttpServer server;

    public CoverageServer(long lifetimeMillis, Operator... operators) throws IOException {
        this.operators = List.of(operators);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(lifetimeMillis);
            } catch (InterruptedException ignored) {
                // closed earlier
            }
            server.stop(0);
        }, "coverage-server-lifetime");
        stopper.setDaemon(true);
        stopper.start();
    }

    /** The base URL the app's coverage setting should point at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
        Map<String, List<String>> params = parse(query);
        try {
            if (exchange.getRequestURI().getPath().endsWith("/operators")) {
                respond(exchange, 200, "application/json", operatorsJson(params).getBytes(StandardCharsets.UTF_8));
            } else if (params.containsKey("zoom") && params.containsKey("x") && params.containsKey("y")) {
                respond(exchange, 200, "image/png", tile(params));
            } else {
                respond(exchange, 400, "text/plain", "missing tile coordinates".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String operatorsJson(Map<String, List<String>> p) {
        double maxLat = num(p, "maxLat"), maxLng = num(p, "maxLng"), minLat = num(p, "minLat"), minLng = num(p, "minLng");
        StringBuilder json = new StringBuilder("[");
        for (Operator o : operators) {
            if (o.minLat > maxLat || o.maxLat < minLat || o.minLng > maxLng || o.maxLng < minLng) continue;
            if (json.length() > 1) json.append(',');
            json.append(String.format(Locale.US, "{\"networkId\":%d,\"name\":\"%s\",\"hexColor\":\"#%06X\"}",
                    o.id, o.name, o.color.getRGB() & 0xFFFFFF));
        }
        return json.append(']').toString();
    }

    private byte[] tile(Map<String, List<String>> p) throws IOException {
        int zoom = (int) num(p, "zoom"), x = (int) num(p, "x"), y = (int) num(p, "y");
        String id = first(p, "netwkID");
        List<String> types = p.getOrDefault("netwkType[]", Collections.emptyList());
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        double n = Math.pow(2, zoom);
        for (Operator o : operators) {
            if (!"all".equals(id) && !String.valueOf(o.id).equals(id)) continue;
            if (Collections.disjoint(o.types, types)) continue;
            int left = (int) Math.round(((o.minLng + 180) / 360 * n - x) * 256);
            int right = (int) Math.round(((o.maxLng + 180) / 360 * n - x) * 256);
            int top = (int) Math.round((mercatorY(o.maxLat) * n - y) * 256);
            int bottom = (int) Math.round((mercatorY(o.minLat) * n - y) * 256);
            g.setColor(o.color);
            g.fillRect(Math.max(0, left), Math.max(0, top), Math.min(256, right) - Math.max(0, left),
                    Math.min(256, bottom) - Math.max(0, top));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static double mercatorY(double lat) {
        double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> params = new ConcurrentHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        if (values == null || values.isEmpty()) throw new IllegalArgumentException("missing " + key);
        return values.get(0);
    }

    private static double num(Map<String, List<String>> p, String key) {
        return Double.parseDouble(first(p, key));
    }
}
