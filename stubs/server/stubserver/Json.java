// Stand-in for the app's server (not the real one): a minimal JSON writer and reader (JDK only).
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class Json {

    public static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection || v instanceof Object[]) {
            sb.append('[');
            boolean first = true;
            for (Object o : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : (Collection<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            quote(sb, v.toString());
        }
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    /** Objects become Obj, arrays ArrayList, integral numbers Long, others Double. Lines starting with // are skipped. */
    public static Object read(String s) {
        Json j = new Json(s);
        Object v = j.value();
        j.ws();
        if (j.i < s.length()) throw j.error();
        return v;
    }

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    private RuntimeException error() {
        return new IllegalArgumentException("bad JSON at " + i);
    }

    /**
     * Skips // up to the end of the line wherever whitespace may stand, including after a value on
     * the same line; standard JSON has no comments.
     */
    private void ws() {
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) i++;
            else if (s.startsWith("//", i)) while (i < s.length() && s.charAt(i) != '\n') i++;
            else break;
        }
    }

    private Object value() {
        ws();
        if (i >= s.length()) throw error();
        char c = s.charAt(i);
        if (c == '{') {
            Obj o = new Obj();
            i++;
            ws();
            if (s.charAt(i) == '}') { i++; return o; }
            while (true) {
                ws();
                String k = string();
                ws();
                if (s.charAt(i++) != ':') throw error();
                o.put(k, value());
                ws();
                c = s.charAt(i++);
                if (c == '}') return o;
                if (c != ',') throw error();
            }
        }
        if (c == '[') {
            List<Object> a = new ArrayList<Object>();
            i++;
            ws();
            if (s.charAt(i) == ']') { i++; return a; }
            while (true) {
                a.add(value());
                ws();
                c = s.charAt(i++);
                if (c == ']') return a;
                if (c != ',') throw error();
            }
        }
        if (c == '"') return string();
        for (String w : new String[]{"true", "false", "null"}) {
            if (s.startsWith(w, i)) {
                i += w.length();
                return w.equals("null") ? null : Boolean.valueOf(w);
            }
        }
        // A number is any run of + - digits . e E, which is looser than JSON's grammar:
        // Double.valueOf also accepts +1 or 1., and a run such as - throws NumberFormatException
        // rather than the bad JSON error.
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(st, i);
        if (n.isEmpty()) throw error();
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String string() {
        if (s.charAt(i++) != '"') throw error();
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(i++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            c = s.charAt(i++);
            switch (c) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                // Any other escaped character stands for itself, so \/ gives / as in JSON, and \x
                // gives x although JSON has no such escape.
                default: sb.append(c);
            }
        }
    }
}
