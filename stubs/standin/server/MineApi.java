package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server's endpoints of the app's "mine" pages (part of the stand-in for the app's HTTP
 * backend): the user's profile, the password change, the rank of yesterday's steps among all
 * users (from the steps each user reported, kept in the record's "hours") and the feedback, kept
 * in the record's "feedback".
 */
class MineApi {

    /** How many users the rank list shows. */
    private static final int RANK_ROWS = 10;

    static void register(final StandInServer s) {
        s.onUser("/user/userInfo", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject u, StandInServer.Request r) {
                return StandInServer.ok(AccountApi.reply(u));
            }
        });
        s.onUser("/user/modifyPassword", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject u, StandInServer.Request r) {
                String pwdNew = r.get("pwd_new");
                if (u.getString("pwd") == null || !u.getString("pwd").equals(r.get("pwd_old"))) {
                    return StandInServer.error("107", "原密码错误");
                }
                if (pwdNew == null || pwdNew.isEmpty()) {
                    return StandInServer.error("108", "新密码不能为空");
                }
                u.put("pwd", pwdNew);
                return StandInServer.ok(null);
            }
        });
        s.onUser("/datareport/paiming", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject u, StandInServer.Request r) {
                return rank(s.users, u);
            }
        });
        s.onUser("/discovery/feedback", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject u, StandInServer.Request r) {
                String detail = r.get("detail");
                if (detail == null || detail.isEmpty()) {
                    return StandInServer.error("109", "反馈内容不能为空");
                }
                JSONObject item = new JSONObject(true);
                item.put("detail", detail);
                item.put("contact", r.get("contact"));
                item.put("time", StandInServer.format(StandInServer.TIME, new Date()));
                JSONArray kept = u.getJSONArray("feedback");
                if (kept == null) {
                    kept = new JSONArray();
                    u.put("feedback", kept);
                }
                kept.add(item);
                return StandInServer.ok(null);
            }
        });
    }

    /** Every user's steps of yesterday, most first (equal steps: earlier user first). */
    static JSONObject rank(Map<String, JSONObject> users, JSONObject self) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        final String yesterday = StandInServer.format("yyyyMMdd", day.getTime());
        List<JSONObject> ranked = new ArrayList<JSONObject>(users.values());
        final Map<JSONObject, Integer> steps = new HashMap<JSONObject, Integer>();
        for (JSONObject u : ranked) {
            steps.put(u, stepsOn(u, yesterday));
        }
        Collections.sort(ranked, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int bySteps = steps.get(b) - steps.get(a);
                return bySteps != 0 ? bySteps : a.getString("userid").compareTo(b.getString("userid"));
            }
        });
        JSONObject reply = new JSONObject(true);
        reply.put("mnickname", self.getString("username"));
        reply.put("muserid", self.getString("userid"));
        reply.put("mavatar", self.getString("pic"));
        reply.put("mranking", String.valueOf(ranked.indexOf(self) + 1));
        reply.put("msteps", String.valueOf(steps.get(self)));
        reply.put("mtime", StandInServer.format(StandInServer.TIME, new Date()));
        reply.put("mdate", StandInServer.format("yyyy-MM-dd", day.getTime()));
        JSONArray list = new JSONArray();
        for (JSONObject u : ranked) {
            if (list.size() == RANK_ROWS || steps.get(u) == 0) {
                break;
            }
            JSONObject row = new JSONObject(true);
            row.put("unickname", u.getString("username"));
            row.put("uuserid", u.getString("userid"));
            row.put("uavatar", u.getString("pic"));
            row.put("uranking", String.valueOf(list.size() + 1));
            row.put("usteps", String.valueOf(steps.get(u)));
            list.add(row);
        }
        reply.put("list", list);
        return StandInServer.ok(reply);
    }

    /** The steps of the user's reported hours (keyed "yyyyMMddTHH0000Z") on the day. */
    private static int stepsOn(JSONObject user, String day) {
        JSONObject hours = user.getJSONObject("hours");
        int sum = 0;
        if (hours != null) {
            for (String start : hours.keySet()) {
                if (start.startsWith(day)) {
                    sum += hours.getJSONObject(start).getIntValue("steps");
                }
            }
        }
        return sum;
    }
}
