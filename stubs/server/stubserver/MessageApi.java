// Stand-in for the app's server (not the real one): the message centre's lists and the update APK.
// /user/online, /user/push_read, /app/version_update and the report POST /index.php are in StartApi.
package stubserver;

import java.util.ArrayList;
import java.util.List;

class MessageApi {
    /** The file the seed's version url names (config.version.url). */
    static final String APK = "/download/app-1.0.0.apk";

    static State st() {
        return AppServer.state();
    }

    static void register() {
        AppServer.get("/user/get_msgs", MessageApi::msgs);
        AppServer.get("/user/get_messages", r -> new Obj().with("messages", newest(r, "sys_messages", "message_id", null, 20)));
        AppServer.get(APK, r -> new AppServer.Raw("application/vnd.android.package-archive", apk()));
    }

    /** The user's rows of a table (of one message_type when type is given), newest first, one page after last_id. */
    static List<Obj> newest(Req r, String table, String idKey, String type, int size) throws ApiError {
        long uid = r.user().num("user_id");
        List<Obj> l = new ArrayList<Obj>();
        for (Obj m : st().table(table).values()) {
            if (m.num("user_id") == uid && (type == null || type.equals(m.str("message_type")))) l.add(m);
        }
        l.sort((a, b) -> Long.compare(b.num(idKey), a.num(idKey)));
        return r.page(l, idKey, size);
    }

    /** WelfareCustomerListParser's {total_record, messages}; listing a type reads it, so its unread counter goes to 0. */
    static Object msgs(Req r) throws ApiError {
        String type = r.str("message_type", "");
        r.user().obj("unread").put(type, 0);
        long total = st().table("messages").values().stream()
                .filter(m -> m.num("user_id") == r.user.num("user_id") && type.equals(m.str("message_type"))).count();
        return new Obj().with("total_record", String.valueOf(total)).with("messages", newest(r, "messages", "id", type, 12));
    }

    /** A small stand-in archive: a zip header and filler bytes, 64 KB. */
    static byte[] apk() {
        byte[] b = new byte[64 * 1024];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31);
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        return b;
    }
}
