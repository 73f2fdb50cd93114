package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server's app store (part of the stand-in for the app's HTTP backend): the apps of
 * content.json's "apps" with their comments, paged and searched by keyword; each app's package
 * file (a placeholder of app_size bytes); downloads counted; a query id per download, and the
 * install reports kept per user (the first install reported against a query id earns points).
 */
class StoreApi {

    /** Points a first reported install adds to the user's integral. */
    private static final int INSTALL_POINTS = 2;

    private final StandInServer s;
    /** app_id -> downloads since the server started. */
    private final Map<String, Integer> downloads = new ConcurrentHashMap<String, Integer>();
    /** query_id -> {userid, app_id} of the download it was given for. */
    private final Map<String, String[]> queries = new ConcurrentHashMap<String, String[]>();
    /** userid -> (app_id -> code of the user's last install report). */
    private final Map<String, JSONObject> reports = new ConcurrentHashMap<String, JSONObject>();

    private StoreApi(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        final StoreApi store = new StoreApi(s);
        s.on("/discovery/getAppList", store::list);
        s.on("/discovery/getAppInfo", store::info);
        s.on("/discovery/getAppComments", store::comments);
        s.on("/discovery/download", store::download);
        s.onUser("/discovery/report", store::report);
        s.onFiles("/apps/", new StandInServer.FileSource() {
            public byte[] bytes(StandInServer.Request r) {
                String name = r.path.substring("/apps/".length());
                JSONObject app = name.endsWith(".apk") ? store.app(name.substring(0, name.length() - 4)) : null;
                return app == null ? null : packageFile(app);
            }
        });
    }

    private JSONArray apps() {
        return s.content.getJSONArray("apps");
    }

    private JSONObject app(String appId) {
        for (int i = 0; i < apps().size(); i++) {
            if (apps().getJSONObject(i).getString("app_id").equals(appId)) {
                return apps().getJSONObject(i);
            }
        }
        return null;
    }

    /** The package file: "PK" and the package name, filled up with zeros to app_size bytes. */
    static byte[] packageFile(JSONObject app) {
        byte[] file = new byte[app.getIntValue("app_size")];
        byte[] head = ("PK" + app.getString("packagename")).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, file, 0, Math.min(head.length, file.length));
        return file;
    }

    /** The fields of AppListBean.AppInfo (and more, for AppDetailBean) of an app. */
    private JSONObject describe(JSONObject app, StandInServer.Request r, boolean detail) {
        JSONObject d = new JSONObject(true);
        String id = app.getString("app_id");
        d.put("app_id", id);
        d.put("id", Integer.parseInt(id));
        d.put("name", app.getString("name"));
        d.put("packagename", app.getString("packagename"));
        d.put("icon_url", "");
        d.put("ldpi_icon_url", "");
        d.put("app_size", app.getLongValue("app_size"));
        d.put("downloadnum", app.getLongValue("downloadnum") + (downloads.containsKey(id) ? downloads.get(id) : 0));
        d.put("short_description", app.getString("short_description"));
        d.put("author_name", value(app, "author_name", ""));
        d.put("lastest_version", value(app, "app_version", "1.0"));
        d.put("appurl", "http://" + r.host + "/apps/" + id + ".apk");
        if (detail) {
            d.put("app_version", value(app, "app_version", "1.0"));
            d.put("version_code", value(app, "version_code", "10"));
            d.put("rating", value(app, "rating", "4.0"));
            d.put("update_time", value(app, "update_time", "2026-11-01"));
            d.put("istest", value(app, "istest", "1"));
            d.put("app_detail", value(app, "app_detail", app.getString("short_description")));
            d.put("type_id", value(app, "type_id", "1"));
            d.put("type_name", value(app, "type_name", "健康"));
            d.put("app_label", app.containsKey("app_label") ? app.getJSONArray("app_label") : new JSONArray());
            d.put("pic_list", s.hosted(app.containsKey("pic_list") ? app.getJSONArray("pic_list") : new JSONArray(), r));
        }
        return d;
    }

    private static String value(JSONObject app, String key, String otherwise) {
        return app.containsKey(key) ? app.getString(key) : otherwise;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page of the apps whose name or description holds the keyword (all apps for none). */
    JSONObject list(StandInServer.Request r) {
        String keyword = r.get("keyword") == null ? "" : r.get("keyword").trim();
        JSONArray found = new JSONArray();
        for (int i = 0; i < apps().size(); i++) {
            JSONObject app = apps().getJSONObject(i);
            if (app.getString("name").contains(keyword) || app.getString("short_description").contains(keyword)) {
                found.add(app);
            }
        }
        int size = Math.max(1, number(r.get("pageSize"), 10));
        JSONArray list = new JSONArray();
        int page = Math.max(1, number(r.get("pageIndex"), 1));
        for (Object app : StandInServer.page(found, size, page)) {
            list.add(describe((JSONObject) app, r, false));
        }
        JSONObject reply = new JSONObject(true);
        reply.put("keyword", keyword);
        return StandInServer.listed(reply, "totlenum", found.size(), size, list);
    }

    JSONObject info(StandInServer.Request r) {
        JSONObject app = app(r.get("app_id"));
        return app == null ? StandInServer.error("404", "应用不存在") : StandInServer.ok(describe(app, r, true));
    }

    /**
     * One page of an app's comments: those of content.json and those users left (a user's record
     * may hold "comments": [{app_id, app_version, content, ishigh, comment_time}]), with the
     * counts of good and poor ones and whether this user commented on the current version.
     */
    JSONObject comments(StandInServer.Request r) {
        JSONObject app = app(r.get("app_id"));
        if (app == null) {
            return StandInServer.error("404", "应用不存在");
        }
        String appId = app.getString("app_id");
        String version = value(app, "app_version", "1.0");
        JSONObject user = s.userOf(r);
        JSONArray all = new JSONArray();
        if (app.containsKey("comments")) {
            all.addAll(app.getJSONArray("comments"));
        }
        String iscomment = "0";
        for (JSONObject u : s.users.values()) {
            JSONArray own = u.getJSONArray("comments");
            for (int i = 0; own != null && i < own.size(); i++) {
                JSONObject c = own.getJSONObject(i);
                if (appId.equals(c.getString("app_id"))) {
                    JSONObject shown = new JSONObject(c);
                    shown.put("comment_username", u.getString("username"));
                    all.add(shown);
                    if (u == user && version.equals(c.getString("app_version"))) {
                        iscomment = "1";
                    }
                }
            }
        }
        long good = 0;
        for (int i = 0; i < all.size(); i++) {
            good += "1".equals(all.getJSONObject(i).getString("ishigh")) ? 1 : 0;
        }
        JSONArray list = new JSONArray();
        int size = Math.max(1, number(r.get("pageSize"), 10));
        int page = Math.max(1, number(r.get("pageIndex"), 1));
        int n = (page - 1) * size;
        for (Object o : StandInServer.page(all, size, page)) {
            JSONObject c = (JSONObject) o;
            JSONObject row = new JSONObject(true);
            row.put("commend_id", appId + "-" + ++n);
            row.put("app_version", c.getString("app_version"));
            row.put("comment_time", c.getString("comment_time"));
            row.put("comment_username", c.getString("comment_username"));
            row.put("content", c.getString("content"));
            row.put("ishigh", c.getString("ishigh"));
            list.add(row);
        }
        JSONObject reply = describe(app, r, false);
        reply.put("rating", value(app, "rating", "4.0"));
        reply.put("iscomment", iscomment);
        reply.put("good_evaluation", good);
        reply.put("poor_evaluation", all.size() - good);
        return StandInServer.listed(reply, "totlenum", all.size(), size, list);
    }

    /** Counts a download of the app and gives the query id its install report is to name. */
    JSONObject download(StandInServer.Request r) {
        JSONObject app = app(r.get("app_id"));
        if (app == null) {
            return StandInServer.error("404", "应用不存在");
        }
        String appId = app.getString("app_id");
        downloads.merge(appId, 1, Integer::sum);
        String queryId = UUID.randomUUID().toString().replace("-", "");
        JSONObject user = s.userOf(r);
        queries.put(queryId, new String[] {user == null ? "" : user.getString("userid"), appId});
        JSONObject reply = new JSONObject(true);
        reply.put("type", "dlapp");
        reply.put("appurl", "http://" + r.host + "/apps/" + appId + ".apk");
        reply.put("query_id", queryId);
        reply.put("packagename", app.getString("packagename"));
        return StandInServer.ok(reply);
    }

    /**
     * Keeps the user's install reports. An install ("1200") reported with the query id of this
     * user's download of that app, the first for the app, adds points: isadd "1".
     */
    JSONObject report(JSONObject user, StandInServer.Request r) {
        String userId = user.getString("userid");
        JSONObject mine = reports.computeIfAbsent(userId, k -> new JSONObject());
        JSONArray sent = r.json.getJSONArray("list");
        JSONArray list = new JSONArray();
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject item = sent.getJSONObject(i);
            String appId = item.getString("app_id");
            String code = item.getString("code");
            String[] query = queries.get(String.valueOf(item.getString("query_id")));
            boolean points = "1200".equals(code) && query != null && query[0].equals(userId)
                    && query[1].equals(appId) && !"1200".equals(mine.getString(appId));
            mine.put(appId, code);
            if (points) {
                int integral = number(user.getString("integral"), 0) + INSTALL_POINTS;
                user.put("integral", String.valueOf(integral));
            }
            JSONObject result = new JSONObject(true);
            result.put("appid", appId);
            result.put("isadd", points ? "1" : "0");
            list.add(result);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("msg", "上报成功");
        reply.put("list", list);
        return StandInServer.ok(reply);
    }
}
