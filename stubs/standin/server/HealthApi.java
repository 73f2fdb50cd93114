package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server's health endpoints (part of the stand-in for the app's HTTP backend). Each
 * user's health reports are kept on the user record under "records"; the latest value of each
 * type, the week/month/year series and the history pages are computed from them. The first report
 * of a type on a day adds SCORE to the user's integral. A report's value is "/"-separated items
 * by type: blood pressure "high/low", weight "weight/bmi/fat/muscle/water/bone/bmr/visceral" (a
 * manual weight has the weight alone), the others one value. A tile's type with no report yet
 * has only its name and product link.
 */
class HealthApi {

    static final List<String> TYPES = Arrays.asList("bloodPressure", "oxygen", "weight", "bloodGlucose", "temperature", "ECG");
    static final String[] WEIGHT_ITEMS = {"weight", "bmi", "fat_rate", "muscle_rate", "water_rate", "bone_rate", "bmr", "visceral_level"};
    /** The fields of a statistics point or history row, all strings ("" when it has none). */
    static final String[] ROW_FIELDS = {"hid", "time", "isalarm", "judge", "value", "statday", "data", "hdata", "ldata", "tem",
            "weight", "bmi", "fat_rate", "muscle_rate", "water_rate", "bone_rate", "bmr", "visceral_level"};
    static final int SCORE = 5;

    static void register(final StandInServer s) {
        s.onUser("/health/dataReport", HealthApi::report);
        s.onUser("/health/healthCondition", (u, r) -> condition(s, u, r));
        s.onUser("/health/typeCount", HealthApi::count);
        s.onUser("/health/healthRecords", HealthApi::history);
    }

    /** Stores a report; answers whether it earned points and the user's new integral. */
    static JSONObject report(JSONObject u, StandInServer.Request r) {
        String name = r.get("name");
        String value = r.get("value");
        if (!TYPES.contains(name) || value == null || value.isEmpty()) {
            return StandInServer.error("101", "数据不完整");
        }
        String today = StandInServer.format("yyyyMMdd", new Date());
        boolean first = true;
        for (JSONObject x : newestFirst(u, name)) {
            first &= !today.equals(x.getString("report_day"));
        }
        JSONObject rec = new JSONObject(true);
        rec.put("name", name);
        rec.put("value", value);
        rec.put("judge", str(r.get("judge")));
        rec.put("isalarm", str(r.get("isalarm")));
        rec.put("collect_time", serverTime(r.get("collect_time")));
        rec.put("type", str(r.get("type")));
        rec.put("report_day", today);
        records(u).add(rec);
        if (first) {
            u.put("integral", String.valueOf(u.getIntValue("integral") + SCORE));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("isadd", first ? "1" : "0");
        reply.put("score", u.getString("integral"));
        return StandInServer.ok(reply);
    }

    /** The latest report of each type (or of the type hid names) with the type's product link. */
    static JSONObject condition(StandInServer s, JSONObject u, StandInServer.Request r) {
        String hid = str(r.get("hid"));
        JSONObject products = s.hosted(s.content.getJSONObject("health_products"), r);
        JSONArray list = new JSONArray();
        for (String type : TYPES) {
            if (!hid.isEmpty() && !hid.equals(type)) {
                continue;
            }
            List<JSONObject> recs = newestFirst(u, type);
            JSONObject item = new JSONObject(true);
            item.put("name", type);
            if (!recs.isEmpty()) { // a type never measured has no value, judge or alarm
                JSONObject last = recs.get(0);
                item.put("judge", last.getString("judge"));
                // a tile shows the weight alone, not the body items after it
                item.put("value", "weight".equals(type) ? last.getString("value").split("/")[0] : last.getString("value"));
                item.put("isalarm", last.getString("isalarm"));
            }
            item.put("product_url", products.getString(type));
            list.add(item);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("list", list);
        return StandInServer.ok(reply);
    }

    /**
     * One point a day for the last 7 (week) or 30 (mon) days, or a month for the last 12 (year),
     * ending today, each the mean of that period's reports; no points when none fell in the range.
     */
    static JSONObject count(JSONObject u, StandInServer.Request r) {
        String stattype = str(r.get("stattype"));
        String type = r.get("type");
        boolean year = "year".equals(stattype);
        int n = "week".equals(stattype) ? 7 : "mon".equals(stattype) ? 30 : 12;
        int step = year ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        SimpleDateFormat key = new SimpleDateFormat(year ? "yyyyMM" : "yyyyMMdd");
        Calendar c = Calendar.getInstance();
        c.add(step, 1 - n);
        List<JSONObject> recs = newestFirst(u, type);
        JSONArray list = new JSONArray();
        int reports = 0;
        for (int i = 0; i < n; i++, c.add(step, 1)) {
            String statday = key.format(c.getTime());
            List<JSONObject> period = new ArrayList<JSONObject>();
            for (JSONObject x : recs) {
                if (key.format(parse(x.getString("collect_time"))).equals(statday)) {
                    period.add(x);
                }
            }
            reports += period.size();
            JSONObject point = row(type, period.isEmpty() ? null : period.get(0));
            point.put("statday", statday);
            Map<String, float[]> sums = new LinkedHashMap<String, float[]>();
            for (JSONObject x : period) {
                for (Map.Entry<String, Float> e : items(type, x.getString("value")).entrySet()) {
                    float[] sum = sums.computeIfAbsent(e.getKey(), k -> new float[2]);
                    sum[0] += e.getValue();
                    sum[1]++;
                }
            }
            for (Map.Entry<String, float[]> e : sums.entrySet()) {
                point.put(e.getKey(), number(e.getValue()[0] / e.getValue()[1]));
            }
            list.add(point);
        }
        if (reports == 0) {
            list.clear();
        }
        return page(type, stattype, reports, list);
    }

    /** The type's reports, newest first, pageSize to a page (pageIndex from 1). */
    static JSONObject history(JSONObject u, StandInServer.Request r) {
        String type = r.get("type");
        int size = Integer.parseInt(r.get("pageSize"));
        int index = Integer.parseInt(r.get("pageIndex"));
        List<JSONObject> recs = newestFirst(u, type);
        JSONArray list = new JSONArray();
        for (JSONObject x : StandInServer.page(recs, size, index)) {
            JSONObject row = row(type, x);
            row.put("statday", key(x).substring(0, 8));
            for (Map.Entry<String, Float> e : items(type, x.getString("value")).entrySet()) {
                row.put(e.getKey(), number(e.getValue()));
            }
            list.add(row);
        }
        return page(type, "all", recs.size(), list);
    }

    private static JSONObject page(String type, String stattype, int total, JSONArray list) {
        JSONObject reply = new JSONObject(true);
        reply.put("type", type);
        reply.put("stattype", stattype);
        return StandInServer.listed(reply, "totalnum", total, list.size(), list);
    }

    /** A row with every field "", then the report's own (when there is one). */
    private static JSONObject row(String type, JSONObject x) {
        JSONObject row = new JSONObject(true);
        for (String f : ROW_FIELDS) {
            row.put(f, "");
        }
        row.put("hid", type);
        if (x != null) {
            row.put("time", StandInServer.format("yyyy年MM月dd日 HH:mm", parse(x.getString("collect_time"))));
            row.put("value", x.getString("value"));
            row.put("judge", x.getString("judge"));
            row.put("isalarm", x.getString("isalarm"));
        }
        return row;
    }

    /** The numeric items of a value by the type's names; parts that are not numbers are left out. */
    private static Map<String, Float> items(String type, String value) {
        String[] names = "bloodPressure".equals(type) ? new String[] {"hdata", "ldata"}
                : "weight".equals(type) ? WEIGHT_ITEMS : new String[] {"data"};
        String[] parts = value.split("/");
        Map<String, Float> items = new LinkedHashMap<String, Float>();
        for (int i = 0; i < Math.min(names.length, parts.length); i++) {
            try {
                items.put(names[i], Float.parseFloat(parts[i]));
            } catch (NumberFormatException e) {
                // not a reading
            }
        }
        return items;
    }

    private static String number(float f) {
        return new BigDecimal(f).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static JSONArray records(JSONObject u) {
        JSONArray a = u.getJSONArray("records");
        if (a == null) {
            a = new JSONArray();
            u.put("records", a);
        }
        return a;
    }

    /** The user's reports of the type, newest collect time first; of equal times the later report first. */
    private static List<JSONObject> newestFirst(JSONObject u, String type) {
        JSONArray a = records(u);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = a.size() - 1; i >= 0; i--) {
            if (a.getJSONObject(i).getString("name").equals(type)) {
                list.add(a.getJSONObject(i));
            }
        }
        list.sort((x, y) -> key(y).compareTo(key(x)));
        return list;
    }

    private static String key(JSONObject x) {
        return StandInServer.format("yyyyMMddHHmmss", parse(x.getString("collect_time")));
    }

    /** The collect time as the app sends it ("yyyy-MM-dd HH:mm:ss"); now when it is missing or unreadable. */
    private static String serverTime(String t) {
        return StandInServer.format(StandInServer.TIME, parse(t));
    }

    private static Date parse(String t) {
        SimpleDateFormat f = new SimpleDateFormat(StandInServer.TIME);
        f.setLenient(false);
        try {
            return t == null ? new Date() : f.parse(t);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
