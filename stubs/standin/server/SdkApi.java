package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server's endpoints for the SDK's two outside services (part of the stand-in for the
 * app's backends):
 * <ul>
 * <li>the analytics server (/RSDAQSVC/): takes the JSON report packets of the analytics SDK
 * (category, date, channel, device, data items), keeps each one and answers HTTP 200; a packet
 * with no category or date, no data or an item with no name is refused with HTTP 400.</li>
 * <li>the SHHC body fat service (/apple/post_report, /apple/update_token): a measurement (user,
 * gender, age, height, weight, five resistances ZL0x1 and five reactances ZL0x7) is analysed and
 * kept; its reply holds the analysis in "result". The service keeps its own tokens: update_token
 * gives the user a new one in its "result", and post_report takes only the token last given,
 * else its result is "token过期".
 * </li>
 * </ul>
 */
public class SdkApi {

    private static final Map<StandInServer, SdkApi> APIS = new ConcurrentHashMap<StandInServer, SdkApi>();

    /** The analytics reports taken, in the order they came. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
    /** The measurements the body fat service analysed, each with its "analysis". */
    public final List<JSONObject> measurements = new CopyOnWriteArrayList<JSONObject>();
    /** Body fat service: userid -> the token it last gave (a token it no longer holds has run out). */
    public final Map<String, String> scaleTokens = new ConcurrentHashMap<String, String>();

    /** Segment lengths as parts of the height: trunk, arm, arm, leg, leg (the order of the values). */
    private static final double[] SEGMENT_LENGTH = {0.30, 0.33, 0.33, 0.45, 0.45};

    public static SdkApi of(StandInServer s) {
        return APIS.get(s);
    }

    static void register(StandInServer s) {
        final SdkApi api = new SdkApi();
        APIS.put(s, api);
        s.on("/RSDAQSVC/", r -> api.report(r.json));
        s.on("/apple/post_report", (StandInServer.OwnTokens) r -> api.postReport(r.json));
        s.on("/apple/update_token", (StandInServer.OwnTokens) r -> api.updateToken(r.json));
    }

    private JSONObject report(JSONObject packet) {
        String refused = check(packet);
        if (refused != null) {
            JSONObject reply = StandInServer.error("400", refused);
            reply.put(StandInServer.HTTP_STATUS, 400);
            return reply;
        }
        reports.add(packet);
        return StandInServer.ok(null);
    }

    /** Why the packet is not a report, or null. Health categories nest one item list per block. */
    private static String check(JSONObject packet) {
        if (isEmpty(packet.getString("category")) || isEmpty(packet.getString("date"))) {
            return "缺少类别或日期";
        }
        JSONArray data = packet.getJSONArray("data");
        if (data == null || data.isEmpty()) {
            return "没有数据";
        }
        for (Object block : data) {
            List<?> items = block instanceof JSONArray ? (JSONArray) block : Collections.singletonList(block);
            for (Object item : items) {
                if (!(item instanceof JSONObject) || isEmpty(((JSONObject) item).getString("item"))) {
                    return "数据项不明";
                }
            }
        }
        return null;
    }

    private JSONObject updateToken(JSONObject body) {
        String userid = body.getString("userid");
        String token = body.getString("token");
        if (userid == null || token == null) {
            return StandInServer.error("400", "缺少用户");
        }
        String renewed = UUID.randomUUID().toString().replace("-", "");
        scaleTokens.put(userid, renewed);
        JSONObject result = new JSONObject(true);
        result.put("userid", userid);
        result.put("token", renewed);
        JSONObject reply = StandInServer.ok(null);
        reply.put("result", result);
        return reply;
    }

    private JSONObject postReport(JSONObject body) {
        String userid = body.getString("userid");
        String token = body.getString("token");
        if (userid == null || token == null) {
            return StandInServer.error("400", "缺少用户");
        }
        if (!token.equals(scaleTokens.get(userid))) {
            JSONObject reply = StandInServer.error("401", "token过期");
            reply.put("result", "token过期");
            return reply;
        }
        JSONArray r = body.getJSONArray("ZL0x1");
        JSONArray xc = body.getJSONArray("ZL0x7");
        if (r == null || xc == null || r.size() != 5 || xc.size() != 5) {
            return StandInServer.error("400", "阻抗数据不全");
        }
        JSONObject analysis = analyse(body.getIntValue("gender"), body.getIntValue("age"),
                body.getDoubleValue("height"), body.getDoubleValue("weight"), r, xc);
        JSONObject kept = new JSONObject(true);
        kept.putAll(body);
        kept.put("analysis", analysis);
        measurements.add(kept);
        JSONObject reply = StandInServer.ok(null);
        reply.put("result", analysis);
        return reply;
    }

    /**
     * Bioimpedance analysis. The five values are the trunk, left arm, right arm, left leg and right
     * leg. Fat-free mass (Kyle 2001) from the right-side path (right arm + trunk + right leg):
     * FFM = -4.104 + 0.518 h²/R + 0.231 w + 0.130 Xc + 4.229 (male, gender 1). Water is 73.2% of
     * FFM, bone 5% of it, muscle the rest; BMR (Katch-McArdle) = 370 + 21.6 FFM. Fat and lean mass
     * are shared out over the segments by their conductive volume L²/R; the visceral fat level is
     * the trunk fat over the height in metres squared, at least 1.
     */
    static JSONObject analyse(int gender, int age, double h, double w, JSONArray r, JSONArray xc) {
        double wholeR = r.getDoubleValue(2) + r.getDoubleValue(0) + r.getDoubleValue(4);
        double wholeXc = xc.getDoubleValue(2) + xc.getDoubleValue(0) + xc.getDoubleValue(4);
        double ffm = -4.104 + 0.518 * h * h / wholeR + 0.231 * w + 0.130 * wholeXc + (gender == 1 ? 4.229 : 0);
        double fat = w - ffm;
        double water = 0.732 * ffm;
        double bone = 0.05 * ffm;
        double muscle = ffm - bone;
        double[] share = new double[5];
        double total = 0;
        for (int i = 0; i < 5; i++) {
            share[i] = SEGMENT_LENGTH[i] * SEGMENT_LENGTH[i] / r.getDoubleValue(i);
            total += share[i];
        }
        double m = h / 100;
        JSONObject a = new JSONObject(true);
        a.put("age", String.valueOf(age));
        a.put("gender", String.valueOf(gender));
        a.put("weight", one(w));
        a.put("height", one(h));
        a.put("bmi", one(w / (m * m)));
        a.put("bodyfat", one(fat));
        a.put("bodyfatrate", one(fat / w * 100));
        a.put("fatfreemass", one(ffm));
        a.put("watercontent", one(water));
        a.put("watercontentrate", one(water / w * 100));
        a.put("visceralfatindex", String.valueOf(Math.max(1, Math.round(fat * share[0] / total / (m * m)))));
        a.put("bonemass", one(bone));
        a.put("musclemass", one(muscle));
        a.put("basalmetabolicrate", one(370 + 21.6 * ffm));
        String[] segments = {"t", "al", "ar", "ll", "lr"};
        for (int i = 0; i < 5; i++) {
            a.put("bfm" + segments[i], one(fat * share[i] / total));
        }
        for (int i = 0; i < 5; i++) {
            a.put("lm" + segments[i], one(muscle * share[i] / total));
        }
        return a;
    }

    private static String one(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
