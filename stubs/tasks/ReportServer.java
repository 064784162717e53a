package tasks;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import android.content.Context;

import meteor.test.and.grade.internet.connection.speed.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the report (data) endpoint the SEND_RESULTS job uploads to. Listens over HTTPS on
 * 127.0.0.1 on an ephemeral port with the key in stubs/tasks/report-server.p12 (a local test key;
 * its certificate is res/raw/report_endpoint_cert). POST /report takes a report document
 * {"installation":{...},"reports":[...]}, keeps it and answers 200; anything else gets 400. It
 * stops by itself after maxLifeMs.
 */
public class ReportServer {
    private final HttpsServer server;
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();

    public ReportServer(long maxLifeMs) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/tasks/report-server.p12")) {
            keyStore.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/report", exchange -> {
            int code = 400;
            try (InputStream body = exchange.getRequestBody()) {
                JSONObject report = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                if ("POST".equals(exchange.getRequestMethod()) && report.has("installation") && report.has("reports")) {
                    reports.add(report);
                    code = 200;
                }
            } catch (Exception e) {
                code = 400;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        Thread stopper = new Thread(() -> {
            try {
                Thread.sleep(maxLifeMs);
            } catch (InterruptedException ignored) {
            }
            server.stop(0);
        }, "report-server-stopper");
        stopper.setDaemon(true);
        stopper.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * On a device the network security config makes the app trust this endpoint's certificate;
     * here the JVM's default HTTPS gets the same trust anchor. Returns the factory it replaced.
     */
    public static SSLSocketFactory trustAppCertificate(Context context) throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null);
        try (InputStream in = context.getResources().openRawResource(R.raw.report_endpoint_cert)) {
            trust.setCertificateEntry("report", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trustManagers.getTrustManagers(), null);
        SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        return previous;
    }
}
