// Stand-in for the app's server (not the real one): one request, with the query, form fields and files parsed.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    public final String method, host, path;
    public final Map<String, String> query = new LinkedHashMap<String, String>();
    /** Text parts of a multipart body, or the fields of a url-encoded one. */
    public final Map<String, String> form = new LinkedHashMap<String, String>();
    /** File parts (those with a filename), by part name (image1, images0..N). */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** The user that the query's uid + token name, or null. */
    public Obj user;
    /** Extra top-level keys of the reply envelope (e.g. total_record). */
    public final Obj top = new Obj();

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        path = ex.getRequestURI().getRawPath();
        fields(ex.getRequestURI().getRawQuery(), query);
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(b)) > 0; ) buf.write(b, 0, n);
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, m.group(1));
        } else if (body.length > 0 && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            fields(new String(body, StandardCharsets.UTF_8), form);
        }
    }

    /** A form field, else the query parameter of that name; null when neither is there. */
    public String str(String k) {
        return form.containsKey(k) ? form.get(k) : query.get(k);
    }

    public String str(String k, String def) {
        String v = str(k);
        return v == null ? def : v;
    }

    public long num(String k, long def) {
        try {
            return Long.parseLong(str(k).trim());
        } catch (Exception e) {
            try {
                return (long) Double.parseDouble(str(k).trim());
            } catch (Exception e2) {
                return def;
            }
        }
    }

    public double dbl(String k, double def) {
        try {
            return Double.parseDouble(str(k).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The signed-in user, or ret 401 (the app then signs the user out). */
    public Obj user() throws ApiError {
        if (user == null) throw new ApiError(401, "need_login", "请先登录");
        return user;
    }

    /** One page of rows: those after last_id (by idKey) when last_id > 0, else page (from 1) of page_size. */
    public List<Obj> page(List<Obj> rows, String idKey, int defSize) {
        int size = (int) num("page_size", defSize);
        if (size <= 0) size = defSize;
        long last = num("last_id", 0);
        int from = -1;
        for (int i = 0; last > 0 && i < rows.size(); i++) {
            if (rows.get(i).num(idKey) == last) from = i + 1;
        }
        if (from < 0) from = (int) Math.max(0, (num("page", 1) - 1) * size);
        from = Math.min(from, rows.size());
        return new ArrayList<Obj>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static void fields(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            into.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
    }

    /** URL-decodes; a value that is not validly encoded is kept as it came. */
    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hEnd = indexOf(body, crlf2, start);
            if (next < 0 || hEnd < 0 || hEnd > next) break;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
            String name = attr(headers, "name"), file = attr(headers, "filename");
            if (name != null) {
                if (file != null) files.put(name, content);
                else form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
