// Stand-in for the app's servers (not the real ones): HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443,
// dispatched by the request's Host header to the handler routed for that host.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    /** Relative to the project root (the tests' working directory). */
    public static final String KEYSTORE = "stubs/stub-servers.jks";
    static final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();
    private static boolean started;

    public static void route(String host, HttpHandler h) {
        routes.put(host.toLowerCase(), h);
    }

    /** Binds both ports once; the server threads are daemons, so they never keep a JVM alive. */
    public static synchronized void start() {
        if (started) return;
        try {
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpHandler dispatch = new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws java.io.IOException {
                    String host = ex.getRequestHeaders().getFirst("Host");
                    host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
                    HttpHandler h = routes.get(host);
                    if (h != null) {
                        h.handle(ex);
                    } else {
                        byte[] b = ("no stand-in for host " + host).getBytes("UTF-8");
                        ex.sendResponseHeaders(404, b.length);
                        ex.getResponseBody().write(b);
                        ex.close();
                    }
                }
            };
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", dispatch);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // The dispatcher threads inherit daemon status from the thread that starts them.
            Thread t = new Thread(() -> {
                http.start();
                https.start();
            });
            t.setDaemon(true);
            t.start();
            t.join();
            started = true;
        } catch (Exception e) {
            throw new RuntimeException("stand-in servers failed to start", e);
        }
    }
}
