// Stand-in for the app's server (not the real one): a JSON object row of the stand-in's state.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Obj extends LinkedHashMap<String, Object> {

    public Obj() {
    }

    public Obj(Map<String, Object> m) {
        super(m);
    }

    /** put that chains: new Obj().with("a", 1).with("b", "x") */
    public Obj with(String k, Object v) {
        put(k, v);
        return this;
    }

    public String str(String k) {
        Object v = get(k);
        return v == null ? "" : v.toString();
    }

    public long num(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double dbl(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public List<Object> list(String k) {
        Object v = get(k);
        if (!(v instanceof List)) put(k, v = new ArrayList<Object>());
        return (List<Object>) v;
    }

    public Obj obj(String k) {
        Object v = get(k);
        if (!(v instanceof Obj)) put(k, v = new Obj());
        return (Obj) v;
    }

    /** A copy without the given keys (e.g. private fields before a reply). */
    public Obj without(String... keys) {
        Obj o = new Obj(this);
        for (String k : keys) o.remove(k);
        return o;
    }

    @Override
    public String toString() {
        return Json.write(this);
    }
}
