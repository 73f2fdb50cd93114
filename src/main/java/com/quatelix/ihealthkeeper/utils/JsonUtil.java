package com.quatelix.ihealthkeeper.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * JSON helpers over fastjson. The app's server replies are one flat object: "status", "res" and
 * the data fields side by side, so a whole reply is read into a bean (unknown keys are skipped,
 * numbers and numeric strings are converted to the field's type). Some services nest their data
 * in a "result" member instead, which getResult reads.
 */
public class JsonUtil {

    /**
     * Reads json into a new instance of clazz (public fields, nested beans and lists included).
     * Returns null for null, empty or malformed json.
     */
    public static <T> T json2Bean(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            LogUtil.e("json2Bean " + clazz.getSimpleName() + " : " + e.getMessage());
            return null;
        }
    }

    /** Same as json2Bean, for callers that cast the result. */
    public static Object jsonToBean(String json, Class<?> clazz) {
        return json2Bean(json, clazz);
    }

    /** Serialises the bean's public fields and getters (null values left out). */
    public static String objectToJson(Object object) {
        return JSON.toJSONString(object);
    }

    /**
     * The value of a top-level key of a JSON object. Never null: a missing key, a null value or
     * text that is not a JSON object give "".
     */
    public static Object getJsonValue(String json, String key) {
        try {
            JSONObject object = JSON.parseObject(json);
            if (object != null) {
                Object value = object.get(key);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
            LogUtil.e("getJsonValue " + key + " : " + e.getMessage());
        }
        return "";
    }

    /** Like getJsonValue: the key's value, or "" when it cannot be read. */
    public static Object optJsonValue(String json, String key) {
        return getJsonValue(json, key);
    }

    /**
     * The reply's "result" member as text (a nested object as its JSON), or null when the reply
     * has none; callers then show the reply's "res". A text result carries the service's message,
     * such as "token过期".
     */
    public static String getResult(ResponseInfo<String> responseInfo) {
        if (responseInfo == null) {
            return null;
        }
        Object result = getJsonValue(responseInfo.result, "result");
        return "".equals(result) ? null : result.toString();
    }
}
