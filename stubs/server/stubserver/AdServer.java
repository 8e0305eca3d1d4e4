// Stand-in for the embedded ad SDK's ad server (not the real one): answers http://ads.example from the apps of
// stubs/data/ads-apps.json (AppServer's state, table ad_apps) and records what the SDK sends
// (tables ad_events, ad_uploads, ad_downloads). config.ad_server_down = 1 makes it answer 503 (uploads are still
// recorded, as refused); an app's cut_at = N makes its APK download drop the connection after N bytes.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AdServer implements HttpHandler {
    static final String BASE = "http://ads.example";
    private static final Pattern IMG = Pattern.compile("/img/(\\w+)-(\\d+)x(\\d+)\\.png");
    private static final Pattern APK = Pattern.compile("/apk/([\\w.]+)\\.apk");

    static void register() {
        StubServers.route("ads.example", new AdServer());
    }

    /** A copy of a table the ad server keeps (ad_apps, ad_events, ad_uploads, ad_downloads), safe to read from a test. */
    public static List<Obj> recorded(String table) {
        State st = AppServer.state();
        synchronized (st) {
            return st.rows(table);
        }
    }

    /** The bytes served for an app's APK: a header naming the package and version, padded to apk_bytes. */
    public static byte[] apk(Obj app) {
        byte[] head = ("package=" + app.str("pname") + "\nversionCode=" + app.num("vcode") + "\nversionName="
                + app.str("vname") + "\nlabel=" + app.str("app_name") + "\n").getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(head, (int) Math.max(head.length, app.num("apk_bytes")));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        State st = AppServer.state();
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/analytics/events")) {
                out = upload(st, readAll(ex.getRequestBody()));
                if (out == null) status = 503;
            } else if (st.config.num("ad_server_down") > 0) {
                out = null;
                status = 503;
            } else if (path.equals("/ad/get") || path.equals("/ad/event")) {
                Req r = new Req(ex);
                synchronized (st) {
                    out = Json.write(path.equals("/ad/get") ? adList(st, r) : event(st, r)).getBytes(StandardCharsets.UTF_8);
                }
            } else if (IMG.matcher(path).matches()) {
                Matcher m = IMG.matcher(path);
                m.matches();
                out = State.png(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                // Not image/png: on the test JVM, URL.getContent() would give an ImageProducer where Android gives the stream.
                type = "application/octet-stream";
            } else if (APK.matcher(path).matches()) {
                apk(st, ex, path);
                return;
            } else {
                out = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
                status = 404;
            }
        } catch (Exception e) {
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        if (out == null) out = "server down".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** /ad/get: every app of ad_apps, all fields as strings; an install without uuid is refused. */
    static Obj adList(State st, Req r) {
        if (r.str("uuid", "").isEmpty()) return new Obj().with("c", "2").with("msg", "uuid required");
        List<Obj> list = new ArrayList<Obj>();
        for (Obj a : st.rows("ad_apps")) {
            long id = a.num("ad_id");
            List<String> shots = new ArrayList<String>();
            for (int i = 1; i <= a.num("shots"); i++) shots.add(BASE + "/img/shot" + id + "_" + i + "-240x400.png");
            long users = a.num("downloads");
            for (Obj e : st.rows("ad_events")) if (e.num("ad_id") == id && e.num("ad_event") == 9) users++;
            Obj o = new Obj();
            for (String k : new String[]{"ad_id", "item_id", "app_name", "pname", "vcode", "vname", "company", "dis_time", "detail", "simple_memo"}) {
                o.put(k, a.str(k));
            }
            list.add(o.with("ver", a.str("vname")).with("size", a.num("apk_bytes") / 1024 + "K").with("user_num", String.valueOf(users))
                    .with("icon", BASE + "/img/icon" + id + "-72x72.png").with("image", String.join(";", shots))
                    .with("down_url", BASE + "/apk/" + a.str("pname") + ".apk"));
        }
        return new Obj().with("c", "0").with("msg", "").with("adList", list);
    }

    /** /ad/event: kept for a known ad (ad_id, item_id, ad_event and the install's uuid). */
    static Obj event(State st, Req r) {
        if (!st.table("ad_apps").containsKey(r.num("ad_id", 0))) return new Obj().with("c", "1").with("msg", "unknown ad");
        st.add("ad_events", new Obj().with("id", 0).with("ad_id", r.num("ad_id", 0)).with("item_id", r.str("item_id", ""))
                .with("ad_event", r.num("ad_event", 0)).with("uuid", r.str("uuid", "")).with("time", State.now()));
        return new Obj().with("c", "0");
    }

    /** /analytics/events: a raw JSON body, gzip-compressed or not; kept with its events; null when the server is down. */
    static byte[] upload(State st, byte[] body) throws IOException {
        boolean gzip = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
        String text = new String(gzip ? readAll(new GZIPInputStream(new ByteArrayInputStream(body))) : body, StandardCharsets.UTF_8);
        Obj c;
        synchronized (st) {
            boolean down = st.config.num("ad_server_down") > 0;
            Obj row = st.add("ad_uploads", new Obj().with("id", 0).with("gzip", gzip).with("accepted", !down).with("time", State.now()));
            if (down) return null;
            try {
                Obj o = (Obj) Json.read(text);
                row.with("uuid", o.str("uuid")).with("events", o.list("events"));
                c = new Obj().with("c", "0");
            } catch (RuntimeException e) {
                row.put("accepted", false);
                c = new Obj().with("c", "1").with("msg", "bad events");
            }
        }
        return Json.write(c).getBytes(StandardCharsets.UTF_8);
    }

    /** The APK of the app with that package, honouring "Range: bytes=N-" with a 206; cut_at drops the connection. */
    static void apk(State st, HttpExchange ex, String path) throws IOException {
        Matcher m = APK.matcher(path);
        m.matches();
        Obj app = null;
        String range = ex.getRequestHeaders().getFirst("Range");
        synchronized (st) {
            for (Obj a : st.rows("ad_apps")) if (a.str("pname").equals(m.group(1))) app = a;
            st.add("ad_downloads", new Obj().with("id", 0).with("pname", m.group(1)).with("range", range == null ? "" : range)
                    .with("user_agent", String.valueOf(ex.getRequestHeaders().getFirst("User-Agent"))));
        }
        if (app == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = apk(app);
        int from = 0;
        Matcher r = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        if (r.find()) from = Math.min(b.length, Integer.parseInt(r.group(1)));
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        ex.sendResponseHeaders(range != null ? 206 : 200, b.length - from);
        long cut = app.num("cut_at");
        try {
            ex.getResponseBody().write(b, from, cut > 0 ? (int) Math.min(cut, b.length - from) : b.length - from);
            ex.getResponseBody().flush();
        } catch (IOException e) {
            // the app closed the connection early (it reads the headers first, then asks again with a Range)
        }
        // Thrown so that the server closes the connection short of the Content-Length: a dropped download.
        if (cut > 0) throw new IllegalStateException("download cut at " + cut + " bytes");
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
