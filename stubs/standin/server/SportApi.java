package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in server's step endpoints (part of the stand-in for the app's HTTP backend). The hours a
 * user reports are kept on the user record under "hours", keyed by the row's start_time
 * (yyyyMMddTHH0000Z) with the row as sent; a new report of a kept hour replaces it. Days, weeks,
 * months, years and totals are summed from those hours. Distances are metres, times seconds. A
 * report earns one point for each full 1000 steps a day gains; the points are added to the
 * user's "integral".
 */
class SportApi {

    static final int STEPS_PER_POINT = 1000;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** Sums of a set of hours. */
    static class Totals {
        long steps;
        double dis;
        double energy;
        long times;

        void add(JSONObject row) {
            steps += row.getLongValue("steps");
            dis += row.getDoubleValue("dis");
            energy += row.getDoubleValue("energy");
            times += row.getLongValue("times");
        }

        /** The sums as the app's StepCountData / StepCountDay read them. */
        JSONObject put(JSONObject o) {
            o.put("steps", steps);
            o.put("dis", Math.round(dis));
            o.put("energy", String.valueOf(Math.round(energy)));
            return o;
        }
    }

    static void register(final StandInServer s) {
        s.onUser("/datareport/move_report", (u, r) -> report(s, u, r.json.getJSONArray("reports")));
        s.onUser("/datareport/movedetail", (u, r) -> detail(hours(u), r.get("statday")));
        s.onUser("/datareport/movestat", (u, r) -> stat(hours(u), r.get("stattype")));
        s.onUser("/datareport/moveRecords", (u, r) ->
                records(hours(u), r.json.getIntValue("pageSize"), Integer.parseInt(r.get("pageIndex"))));
    }

    static JSONObject hours(JSONObject user) {
        JSONObject hours = user.getJSONObject("hours");
        if (hours == null) {
            hours = new JSONObject(true);
            user.put("hours", hours);
        }
        return hours;
    }

    /** Sums of the hours whose key starts with the prefix (a day yyyyMMdd or a month yyyyMM; "" for all). */
    static Totals total(JSONObject hours, String prefix) {
        Totals t = new Totals();
        for (String key : hours.keySet()) {
            if (key.startsWith(prefix)) {
                t.add(hours.getJSONObject(key));
            }
        }
        return t;
    }

    /** Keeps the reported hours, adds the points they earn and ranks the user's latest reported day. */
    static JSONObject report(StandInServer s, JSONObject user, JSONArray rows) {
        JSONObject hours = hours(user);
        JSONObject before = new JSONObject();
        String latest = "";
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String day = row.getString("start_time").substring(0, 8);
            if (!before.containsKey(day)) {
                before.put(day, total(hours, day).steps);
            }
            hours.put(row.getString("start_time"), row);
            latest = day.compareTo(latest) > 0 ? day : latest;
        }
        long earned = 0;
        for (String day : before.keySet()) {
            earned += total(hours, day).steps / STEPS_PER_POINT - before.getLongValue(day) / STEPS_PER_POINT;
        }
        String integral = String.valueOf(Long.parseLong(user.getString("integral")) + earned);
        user.put("integral", integral);

        long mine = total(hours, latest).steps;
        int others = 0;
        int below = 0;
        for (JSONObject other : s.users.values()) {
            if (other != user) {
                others++;
                below += total(hours(other), latest).steps < mine ? 1 : 0;
            }
        }
        Totals all = total(hours, "");
        JSONObject reply = new JSONObject(true);
        reply.put("userid", user.getString("userid"));
        reply.put("score", integral);
        reply.put("per", "超过了" + (others == 0 ? 100 : below * 100 / others) + "%的用户");
        reply.put("steps_all", String.valueOf(all.steps));
        reply.put("dis_all", String.valueOf(Math.round(all.dis)));
        reply.put("energy_all", String.valueOf(Math.round(all.energy)));
        reply.put("time_all", String.valueOf(all.times));
        return StandInServer.ok(reply);
    }

    /** A day's totals and its hours, all values as numeric text (a row's energy whole). */
    static JSONObject detail(JSONObject hours, String day) {
        JSONArray list = new JSONArray();
        for (String key : new TreeSet<String>(hours.keySet())) {
            if (key.startsWith(day)) {
                JSONObject row = hours.getJSONObject(key);
                JSONObject item = new JSONObject(true);
                item.put("start_time", key);
                item.put("end_time", row.getString("end_time"));
                item.put("steps", String.valueOf(row.getLongValue("steps")));
                item.put("dis", String.valueOf(row.getDoubleValue("dis")));
                item.put("energy", String.valueOf((long) row.getDoubleValue("energy")));
                item.put("times", String.valueOf(row.getLongValue("times")));
                list.add(item);
            }
        }
        Totals t = total(hours, day);
        JSONObject reply = new JSONObject(true);
        reply.put("steps", String.valueOf(t.steps));
        reply.put("energy", String.valueOf(t.energy));
        reply.put("dis", String.valueOf(t.dis));
        reply.put("moveTime", String.valueOf(t.times));
        reply.put("time", day);
        reply.put("list", list);
        return StandInServer.ok(reply);
    }

    /**
     * The 7 days ("week") or 30 days ("mon") up to today, or the 12 months up to this one
     * ("year"), one entry each with its sums; no entries when none of them has steps.
     */
    static JSONObject stat(JSONObject hours, String type) {
        LocalDate today = LocalDate.now();
        List<String> periods = new ArrayList<String>();
        if ("year".equals(type)) {
            for (int i = 11; i >= 0; i--) {
                periods.add(today.minusMonths(i).format(DAY).substring(0, 6));
            }
        } else {
            for (int i = "mon".equals(type) ? 29 : 6; i >= 0; i--) {
                periods.add(today.minusDays(i).format(DAY));
            }
        }
        Totals sum = new Totals();
        JSONArray list = new JSONArray();
        for (String period : periods) {
            Totals t = total(hours, period);
            sum.steps += t.steps;
            sum.dis += t.dis;
            sum.energy += t.energy;
            sum.times += t.times;
            JSONObject day = t.put(new JSONObject(true));
            day.put("statday", period);
            list.add(day);
        }
        if (sum.steps == 0) {
            list.clear();
        }
        JSONObject reply = sum.put(new JSONObject(true));
        reply.put("moveTime", sum.times);
        reply.put("starttime", periods.get(0));
        reply.put("endtime", periods.get(periods.size() - 1));
        return StandInServer.listed(reply, "totalnum", list.size(), list.size(), list);
    }

    /** The days that have hours, newest first, one page of them. */
    static JSONObject records(JSONObject hours, int pageSize, int pageIndex) {
        TreeSet<String> days = new TreeSet<String>();
        for (String key : hours.keySet()) {
            days.add(key.substring(0, 8));
        }
        List<String> newest = new ArrayList<String>(days.descendingSet());
        JSONArray list = new JSONArray();
        for (String statday : StandInServer.page(newest, pageSize, pageIndex)) {
            JSONObject day = total(hours, statday).put(new JSONObject(true));
            day.put("statday", statday);
            list.add(day);
        }
        Totals all = total(hours, "");
        JSONObject reply = all.put(new JSONObject(true));
        reply.put("moveTime", all.times);
        return StandInServer.listed(reply, "totalnum", newest.size(), pageSize, list);
    }
}
