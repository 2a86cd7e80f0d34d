package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the crash-log web service at https://errors.example/api/error_insert
 * (CrashHandler_Http). HTTPS on 127.0.0.1 only, with the self-signed certificate for errors.example
 * in stubs/errors-example.p12 (password "stubpass"); clients trust it through
 * stubs/errors-example-trust.p12. POST /api/error_insert answers the current status and body
 * (200 and {"code":200} unless setReply changed them), then stores the request body.
 * Start: new ErrorLogHttpsServer(443, new File("stubs/errors-example.p12")).start(); close() when done.
 */
public class ErrorLogHttpsServer implements AutoCloseable {
    public static final String PASSWORD = "stubpass";

    private final HttpsServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile int replyStatus = 200;
    private volatile String replyBody = "{\"code\":200}";

    public ErrorLogHttpsServer(int port, File keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/error_insert", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    if (!"POST".equals(ex.getRequestMethod())) {
                        ex.sendResponseHeaders(405, -1);
                        return;
                    }
                    byte[] data = ex.getRequestBody().readAllBytes();
                    byte[] out = replyBody.getBytes("UTF-8");
                    ex.sendResponseHeaders(replyStatus, out.length);
                    OutputStream os = ex.getResponseBody();
                    os.write(out);
                    os.close();
                    received.add(new String(data, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ex.close();
                }
            }
        });
    }

    public ErrorLogHttpsServer start() {
        server.start();
        return this;
    }

    /** The status and body for the following requests, e.g. 500 or {"code":0}. */
    public void setReply(int status, String body) {
        replyStatus = status;
        replyBody = body;
    }

    /** Every request body received, oldest first. */
    public List<String> getReceived() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new ErrorLogHttpsServer(args.length > 0 ? Integer.parseInt(args[0]) : 443,
                new File(args.length > 1 ? args[1] : "stubs/errors-example.p12")).start();
        System.out.println("crash-log https stub on 127.0.0.1");
    }
}
