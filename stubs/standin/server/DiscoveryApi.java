package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in server's discovery endpoints (part of the stand-in for the app's HTTP backend): the
 * slides of a category, or of "products" for the health tab, from content.json's "slides".
 */
class DiscoveryApi {

    static void register(final StandInServer s) {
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
    }
}
