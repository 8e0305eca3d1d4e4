// Stand-in for the app's server (not the real one): the My tab's endpoints: profile, phone binding
// with an SMS code, promo and invite codes, feedback, trade and points records, cash-out results.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

class MyApi {
    /** points.act_type of a redeemed promo code and of an invite reward (1 sign-in, 3 share, 5 points spent). */
    static final int ACT_PCODE = 7, ACT_INVITE = 8;

    static State st() {
        return AppServer.state();
    }

    static void register() {
        AppServer.post("/user/update", MyApi::update);
        AppServer.post("/user/send_varify_code", MyApi::sendCode);
        AppServer.post("/user/varify_mobile", MyApi::verifyMobile);
        AppServer.post("/pcode/verify", MyApi::pcode);
        AppServer.get("/user/share_info", MyApi::shareInfo);
        AppServer.get("/user/gets_feedback", r -> mine("feedbacks", r.user()));
        AppServer.post("/user/feedback", MyApi::feedback);
        AppServer.get("/user/flow", MyApi::flow);
        AppServer.get("/user/profit", MyApi::profit);
        AppServer.get("/user/flow_summary", MyApi::summary);
        AppServer.post("/app/get_point_rules", r -> new Obj().with("rules", st().config.list("point_rules")));
        AppServer.get("/credit/get_cashing", MyApi::cashing);
        AppServer.post("/trade/get_simple_info", r -> {
            Obj c = byTradeNum(r.user(), r.str("trade_num", ""));
            return new Obj().with("audit_comment", c == null ? "" : c.str("audit_comment"));
        });
    }

    /** The user's rows of a table, in the order they were added. */
    static List<Obj> mine(String table, Obj u) {
        List<Obj> l = new ArrayList<Obj>();
        for (Obj o : st().table(table).values()) {
            if (o.num("user_id") == u.num("user_id")) l.add(o);
        }
        return l;
    }

    /** The mobile is not taken here: it is bound only through an SMS code. */
    static Object update(Req r) throws ApiError {
        Obj u = r.user();
        for (String k : new String[]{"user_name", "alipay", "address", "email"}) {
            if (r.str(k) != null) u.put(k, r.str(k));
        }
        return null;
    }

    static void checkMobile(String m, Obj u) throws ApiError {
        if (!m.matches("1\\d{10}")) throw new ApiError(12401, "invalid_mobile", "空或无效的手机号");
        for (Obj o : st().users().values()) {
            if (o != u && o.num("is_validmobile") == 1 && o.str("mobile").equals(m)) throw new ApiError(12402, "mobile_bound", "手机号已经被绑定");
        }
    }

    /** One code per user (table sms_codes keyed by user_id), at most one a minute; a test reads it there. */
    static Object sendCode(Req r) throws ApiError {
        Obj u = r.user(), last = st().table("sms_codes").get(u.num("user_id"));
        String m = r.str("mobile", "");
        checkMobile(m, u);
        if (last != null && System.currentTimeMillis() - last.num("sent") < 60000) throw new ApiError(12403, "too_frequent", "过于频繁的验证请求，请稍后再试");
        st().add("sms_codes", new Obj().with("user_id", u.num("user_id")).with("mobile", m)
                .with("code", String.format("%06d", new Random().nextInt(1000000))).with("sent", System.currentTimeMillis()));
        return null;
    }

    /** The code is good for 10 minutes, for the mobile it was sent to. */
    static Object verifyMobile(Req r) throws ApiError {
        Obj u = r.user(), c = st().table("sms_codes").get(u.num("user_id"));
        String m = r.str("mobile", ""), code = r.str("varify_code", "");
        checkMobile(m, u);
        if (code.isEmpty()) throw new ApiError(12406, "empty_code", "验证码为空");
        if (c == null || !c.str("mobile").equals(m) || !c.str("code").equals(code)) throw new ApiError(12404, "code_mismatch", "手机号和验证码不匹配");
        if (System.currentTimeMillis() - c.num("sent") > 600000) throw new ApiError(12405, "code_expired", "验证码已过期");
        st().table("sms_codes").remove(u.num("user_id"));
        u.with("mobile", m).with("is_validmobile", 1);
        return null;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.toLowerCase().getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void credit(long uid, long points, int type, String desc, String related) {
        st().add("points", new Obj().with("log_id", 0).with("user_id", uid).with("act_type", type).with("act_desc", desc)
                .with("point", points).with("status", 2).with("related_id", related).with("shop_name", "").with("submit_time", State.now()));
    }

    /**
     * pcode is MD5 of the lower-cased code: a promo code (table pcodes: its points, once per user) or
     * another user's invite code (config invite_points to both, one inviter per user).
     */
    static Object pcode(Req r) throws ApiError {
        Obj u = r.user(), promo = null, inviter = null;
        String h = r.str("pcode", "");
        for (Obj p : st().table("pcodes").values()) {
            if (md5(p.str("code")).equals(h)) promo = p;
        }
        for (Obj o : st().users().values()) {
            if (o != u && !o.str("invite_code").isEmpty() && md5(o.str("invite_code")).equals(h)) inviter = o;
        }
        if (promo == null && inviter == null) throw new ApiError(1, "invalid_pcode", "优惠码无效");
        for (Obj p : mine("points", u)) {
            if (promo != null ? p.num("act_type") == ACT_PCODE && p.str("related_id").equals(promo.str("code"))
                    : p.num("act_type") == ACT_INVITE && p.str("related_id").startsWith("by:")) {
                throw new ApiError(2, "pcode_used", "您已经使用过该优惠码");
            }
        }
        long points = promo != null ? promo.num("points") : st().config.num("invite_points");
        if (promo != null) {
            credit(u.num("user_id"), points, ACT_PCODE, "优惠码兑换", promo.str("code"));
        } else {
            credit(u.num("user_id"), points, ACT_INVITE, "好友邀请奖励", "by:" + inviter.num("user_id"));
            credit(inviter.num("user_id"), points, ACT_INVITE, "邀请好友奖励", "to:" + u.num("user_id"));
        }
        return new Obj().with("feedback", "兑换成功，获得" + points + "积分");
    }

    /** The user's invite code (made on first ask), its QR code served as an image, and the rewards so far. */
    static Object shareInfo(Req r) throws Exception {
        Obj u = r.user();
        if (u.str("invite_code").isEmpty()) u.put("invite_code", String.format("MY%05d", u.num("user_id")));
        String code = u.str("invite_code"), img = "qr-" + code;
        if (!st().images.containsKey(img)) st().images.put(img, qrPng(st().config.str("invite_url") + code));
        long n = 0, pts = 0;
        for (Obj p : mine("points", u)) {
            if (p.num("act_type") == ACT_INVITE && p.str("related_id").startsWith("to:")) {
                n++;
                pts += p.num("point");
            }
        }
        return new Obj().with("image_url", "").with("invite_code", code).with("qrcode", "http://api.shop.example/product/avatar?image=" + img)
                .with("description", "好友输入你的优惠码，你们各得#" + st().config.num("invite_points") + "积分#。已邀请#" + n + "#位好友，共得#" + pts + "#积分");
    }

    static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** type 0 is the user's message; staff replies are rows of type 1. */
    static Object feedback(Req r) throws ApiError {
        Obj u = r.user();
        String t = r.str("feedback", "").trim();
        if (t.isEmpty()) throw new ApiError(1, "empty_feedback", "提交信息不能为空");
        return st().add("feedbacks", new Obj().with("id", 0).with("user_id", u.num("user_id")).with("feedback", t).with("type", 0).with("submit_time", State.now()));
    }

    /** My receipts (table trades), newest first, with total_record at the top level. */
    static Object flow(Req r) throws ApiError {
        Obj u = r.user();
        List<Obj> l = mine("trades", u);
        l.sort((a, b) -> b.str("submit_time").compareTo(a.str("submit_time")));
        r.top.put("total_record", l.size());
        List<Object> out = new ArrayList<Object>();
        for (Obj t : r.page(l, "trade_num", 15)) {
            Obj shop = st().shops().get(t.num("shop_id"));
            out.add(new Obj().with("trade_num", t.str("trade_num")).with("user_id", u.num("user_id")).with("user_name", u.str("user_nickname"))
                    .with("shop_id", t.num("shop_id")).with("shop_name", shop == null ? t.str("shop_name") : shop.str("shop_name"))
                    .with("price", t.dbl("shop_price")).with("content", t.str("content")).with("submit_time", t.str("submit_time"))
                    .with("star_level", t.num("star_level")));
        }
        return new Obj().with("flows", out);
    }

    /** My points records, newest first; a negative point is point_type 2 (spent). */
    static Object profit(Req r) throws ApiError {
        List<Obj> l = mine("points", r.user());
        l.sort((a, b) -> Long.compare(b.num("log_id"), a.num("log_id")));
        List<Object> out = new ArrayList<Object>();
        for (Obj p : r.page(l, "log_id", 12)) {
            out.add(p.without("user_id").with("point_type", p.dbl("point") < 0 ? 2 : 1).with("point", Math.abs(p.dbl("point")))
                    .with("trally_id", p.str("tally_id")));
        }
        return new Obj().with("profits", out);
    }

    /** score: approved points (status 2); unaudit_score: pending ones (status 1); the receipts and those pending. */
    static Object summary(Req r) throws ApiError {
        Obj u = r.user();
        long score = 0, trades = 0, pending = 0;
        double unaudit = 0;
        for (Obj p : mine("points", u)) {
            if (p.num("status") == 2) score += p.num("point");
            if (p.num("status") == 1) unaudit += p.dbl("point");
        }
        for (Obj t : mine("trades", u)) {
            trades++;
            if (t.num("status") == 1) pending++;
        }
        return new Obj().with("score", score).with("unaudit_score", unaudit).with("trade_count", trades).with("trade_unaudit_count", pending);
    }

    static Obj byTradeNum(Obj u, String num) {
        for (Obj c : mine("cashings", u)) {
            if (!num.isEmpty() && c.str("trade_num").equals(num)) return c;
        }
        return null;
    }

    /** A cash-out of mine (table cashings) by tally_id or trade_num. */
    static Object cashing(Req r) throws ApiError {
        Obj u = r.user(), c = byTradeNum(u, r.str("trade_num", ""));
        for (Obj o : mine("cashings", u)) {
            if (o.str("tally_id").equals(r.str("tally_id", ""))) c = o;
        }
        if (c == null) throw new ApiError(1, "invalid_cashing", "提现记录不存在");
        return c.without("user_id", "audit_comment");
    }
}
