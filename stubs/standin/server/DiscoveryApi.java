package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in server's discovery endpoints (part of the stand-in for the app's HTTP backend): the
 * categories, slides, news, interests and web pages of content.json's "discovery" and "slides";
 * each user's interests, praises and collections are kept in the user's record ("interests",
 * "praises", "collections": arrays of nids and newids) and counted from there. The pages that a
 * news item's content link and a web category's url name are served under /pages/.
 */
class DiscoveryApi {

    static void register(final StandInServer s) {
        s.onFiles("/pages/", new StandInServer.FileSource() {
            public byte[] bytes(StandInServer.Request r) {
                return page(s, r);
            }
        });
        s.on("/discovery/slides", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                String type = r.get("type");
                JSONArray slides = s.hosted(s.content.getJSONObject("slides").getJSONArray(type), r);
                JSONObject reply = new JSONObject(true);
                reply.put("type", type);
                reply.put("slideNum", String.valueOf(slides == null ? 0 : slides.size()));
                reply.put("slidelist", slides == null ? new JSONArray() : slides);
                return StandInServer.ok(reply);
            }
        });
        s.on("/discovery/distype", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                JSONObject reply = new JSONObject(true);
                reply.put("typelist", discovery(s).getJSONArray("typelist"));
                return StandInServer.ok(reply);
            }
        });
        s.onUser("/discovery/interest", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject user, StandInServer.Request r) {
                JSONArray chosen = list(user, "interests");
                JSONArray lists = new JSONArray();
                for (Object o : discovery(s).getJSONArray("interests")) {
                    JSONObject item = (JSONObject) ((JSONObject) o).clone();
                    item.put("selected", chosen.contains(item.getString("nid")) ? "1" : "0");
                    lists.add(item);
                }
                JSONObject reply = new JSONObject(true);
                reply.put("lists", lists);
                return StandInServer.ok(reply);
            }
        });
        s.onUser("/discovery/interest_report", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject user, StandInServer.Request r) {
                String code = r.get("code");
                JSONArray chosen = new JSONArray();
                if (code != null && !code.isEmpty()) {
                    chosen.addAll(Arrays.asList(code.split("\\|\\|")));
                }
                user.put("interests", chosen);
                return StandInServer.ok(null);
            }
        });
        s.on("/discovery/infoLists", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                String type = r.get("type");
                JSONObject reply = new JSONObject(true);
                if (discovery(s).getJSONObject("pages").containsKey(type)) {
                    reply.put("url", pageUrl(r, type));
                    return StandInServer.ok(reply);
                }
                JSONArray news = discovery(s).getJSONObject("news").getJSONArray(type);
                JSONArray items = new JSONArray();
                for (Object o : news == null ? new JSONArray() : news) {
                    items.add(item(s, r, (JSONObject) o));
                }
                return page(r, items);
            }
        });
        s.onUser("/discovery/infoDetail", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject user, StandInServer.Request r) {
                JSONObject news = news(s, r.get("newid"));
                if (news == null) {
                    return StandInServer.error("404", "资讯不存在");
                }
                JSONObject item = item(s, r, news);
                JSONObject reply = new JSONObject(true);
                reply.put("newid", item.getString("newid"));
                reply.put("title", item.getString("title"));
                reply.put("source", item.getString("source"));
                reply.put("posttime", item.getString("posttime"));
                reply.put("contents", item.getString("content"));
                reply.put("share_url", item.getString("content"));
                reply.put("praise", item.getIntValue("praise"));
                reply.put("ispraise", list(user, "praises").contains(item.getString("newid")) ? "1" : "0");
                reply.put("collect", list(user, "collections").contains(item.getString("newid")) ? "1" : "0");
                return StandInServer.ok(reply);
            }
        });
        s.onUser("/discovery/praise", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject user, StandInServer.Request r) {
                return toggle(s, user, r, "praises");
            }
        });
        s.onUser("/discovery/collect", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject user, StandInServer.Request r) {
                return toggle(s, user, r, "collections");
            }
        });
        s.onUser("/discovery/collections", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject user, StandInServer.Request r) {
                JSONArray items = new JSONArray();
                for (Object newid : list(user, "collections")) {
                    items.add(item(s, r, news(s, (String) newid)));
                }
                return page(r, items);
            }
        });
    }

    private static JSONObject discovery(StandInServer s) {
        return s.content.getJSONObject("discovery");
    }

    /** The user's array under the key, made on first use. */
    private static JSONArray list(JSONObject user, String key) {
        if (!user.containsKey(key)) {
            user.put(key, new JSONArray());
        }
        return user.getJSONArray(key);
    }

    /** Adds the news to the user's list (newest first), or takes it out when it is there. */
    private static JSONObject toggle(StandInServer s, JSONObject user, StandInServer.Request r, String key) {
        String newid = r.get("newid");
        if (news(s, newid) == null) {
            return StandInServer.error("404", "资讯不存在");
        }
        JSONArray ids = list(user, key);
        if (!ids.remove(newid)) {
            ids.add(0, newid);
        }
        return StandInServer.ok(null);
    }

    private static JSONObject news(StandInServer s, String newid) {
        for (Object list : discovery(s).getJSONObject("news").values()) {
            for (Object o : (JSONArray) list) {
                if (((JSONObject) o).getString("newid").equals(newid)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** A news item as the lists show it: its page link, and its praises counted over all users. */
    private static JSONObject item(StandInServer s, StandInServer.Request r, JSONObject news) {
        JSONObject item = (JSONObject) news.clone();
        item.remove("body");
        int praise = news.getIntValue("praise");
        for (JSONObject user : s.users.values()) {
            JSONArray praises = user.getJSONArray("praises");
            if (praises != null && praises.contains(news.getString("newid"))) {
                praise++;
            }
        }
        item.put("praise", praise);
        item.put("content", pageUrl(r, news.getString("newid")));
        return item;
    }

    /** The page of pageIndex (from 1) of pageSize items, as InfoBean reads it. */
    private static JSONObject page(StandInServer.Request r, JSONArray items) {
        int size = Integer.parseInt(r.get("pageSize"));
        JSONArray list = new JSONArray(StandInServer.page(items, size, Integer.parseInt(r.get("pageIndex"))));
        return StandInServer.listed(new JSONObject(true), "totalnum", items.size(), size, list);
    }

    private static String pageUrl(StandInServer.Request r, String name) {
        return "http://" + r.host + "/pages/" + name + ".html";
    }

    /** The page /pages/NAME.html: the news of that newid, or the web page of that name. */
    static byte[] page(StandInServer s, StandInServer.Request r) {
        String name = r.path.substring("/pages/".length()).replace(".html", "");
        JSONObject page = news(s, name);
        if (page == null) {
            page = discovery(s).getJSONObject("pages").getJSONObject(name);
        }
        String html = page == null ? "<html><body><p>页面不存在</p></body></html>"
                : "<html><head><meta charset=\"utf-8\"><title>" + page.getString("title") + "</title></head><body><h1>"
                + page.getString("title") + "</h1>" + page.getString("body") + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
