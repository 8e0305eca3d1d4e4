// Stand-in for the app's server (not the real one): answers the app's API hosts from the state it keeps.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Each area registers its endpoints with get/post from its own class, listed in the static block.
 * A handler returns the reply's data (null → {}), a Raw for a body sent as is, or throws ApiError.
 * Every reply is HTTP 200 with {ret, msg, msg_text, data, server_time} and a Content-Length.
 */
public class AppServer implements HttpHandler {
    public interface Api {
        Object handle(Req r) throws Exception;
    }

    /** A reply sent as it is (images, a bare JSON object). */
    public static class Raw {
        public final String type;
        public final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        public static Raw json(Object o) {
            return new Raw("application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final String[] HOSTS = {"api.server.example", "api.shop.example", "api.example", "rp.shop.example", "api.app.example"};
    static final Map<String, Api> routes = new ConcurrentHashMap<String, Api>();
    private static final AppServer INSTANCE = new AppServer();
    private static volatile State state;

    static {
        StartApi.register();
        AdServer.register();
        MyApi.register();
        PrivilegeApi.register();
        ShopApi.register();
        TryOnApi.register();
        MessageApi.register();
        SellerApi.register();
    }

    /** Routes are by method and path; the host is not looked at. */
    public static void get(String path, Api a) {
        routes.put("GET " + path, a);
    }

    public static void post(String path, Api a) {
        routes.put("POST " + path, a);
    }

    public static State state() {
        return state;
    }

    /** Starts the servers (once) and reloads the state from stubs/data. Tests call it before each test. */
    public static void reset() {
        try {
            State s = State.load(new File("stubs/data"));
            synchronized (INSTANCE) {
                state = s;
            }
        } catch (Exception e) {
            throw new RuntimeException("stubs/data", e);
        }
        StubServers.start();
        for (String h : HOSTS) StubServers.route(h, INSTANCE);
    }

    public static void main(String[] args) throws Exception {
        reset();
        System.out.println("app server stand-in on 127.0.0.1:80 and :443 for " + String.join(", ", HOSTS));
        new CountDownLatch(1).await();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Req r = new Req(ex);
            Api api = routes.get(r.method + " " + r.path);
            if (api == null) {
                System.err.println("app server stand-in: no endpoint " + r.method + " " + r.host + r.path);
                status = 404;
                type = "text/plain; charset=utf-8";
                body = ("no endpoint " + r.method + " " + r.path).getBytes(StandardCharsets.UTF_8);
            } else {
                Obj env = new Obj().with("ret", 0).with("msg", "ok").with("msg_text", "");
                Object out = null;
                synchronized (INSTANCE) {
                    try {
                        long uid = new Obj().with("uid", r.query.get("uid")).num("uid");
                        if (uid > 0 && !r.path.equals("/user/login")) {
                            Obj u = state.users().get(uid);
                            if (u == null || u.str("token").isEmpty() || !u.str("token").equals(r.query.get("token"))) {
                                throw new ApiError(401, "invalid_token", "登录已失效，请重新登录");
                            }
                            r.user = u;
                        }
                        out = api.handle(r);
                        env.put("data", out == null ? new Obj() : out);
                    } catch (ApiError e) {
                        env.with("ret", e.ret).with("msg", e.getMessage()).with("msg_text", e.msgText).with("data", new Obj());
                    }
                    env.put("server_time", State.now());
                    env.putAll(r.top);
                }
                if (out instanceof Raw) {
                    type = ((Raw) out).type;
                    body = ((Raw) out).body;
                } else {
                    body = Json.write(env).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            System.err.println("app server stand-in: " + w);
            status = 500;
            type = "text/plain; charset=utf-8";
            body = w.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
