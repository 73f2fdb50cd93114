package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server's account endpoints (part of the stand-in for the app's HTTP backend): codes by
 * "SMS", registration, phone and third-party login, password reset, the profile and its picture.
 * A user record keeps "phone" and "pwd" (the password as the app sends it, already encoded) and,
 * for a third-party user, "third_type" and "third_uid". The SMS gateway's stand-in prints each
 * code to the server's output and keeps it in {@link #codes}.
 */
public class AccountApi {

    /** "phone/type" (type "reg" or "modify") -> the last code sent to that phone for that type. */
    public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** Path of an uploaded head picture -> its bytes, served at that path. */
    public static final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

    private static final SecureRandom random = new SecureRandom();
    /** The UserData fields a login-type reply carries. */
    private static final String[] USER_FIELDS = {"userid", "token", "isuser", "username", "integral", "pic",
            "gender", "height", "weight", "age"};

    static void register(final StandInServer s) {
        s.onFiles("/user/pic/", new StandInServer.FileSource() {
            public byte[] bytes(StandInServer.Request r) {
                return pictures.get(r.path);
            }
        });
        s.on("/vcode/getvcode", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                String phone = r.get("phone");
                String type = r.get("type");
                boolean known = byPhone(s, phone) != null;
                if ("reg".equals(type) && known) {
                    return StandInServer.error("106", "该手机号已被注册");
                }
                if ("modify".equals(type) && !known) {
                    return StandInServer.error("107", "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone + "/" + type, code);
                System.out.println("stand-in SMS to " + phone + " (" + type + "): " + code);
                return StandInServer.ok(null);
            }
        });
        s.on("/user/user_reg", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                String phone = r.get("phone");
                if (byPhone(s, phone) != null) {
                    return StandInServer.error("106", "该手机号已被注册");
                }
                if (!useCode(phone, "reg", r.get("vcode"))) {
                    return StandInServer.error("105", "验证码错误");
                }
                return StandInServer.ok(reply(newPhoneUser(s, phone, r.get("pwd"))));
            }
        });
        s.on("/user/login", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                JSONObject u = byPhone(s, r.get("phone"));
                if (u == null) {
                    return StandInServer.error("107", "该手机号未注册");
                }
                if (!u.getString("pwd").equals(r.get("pwd"))) {
                    return StandInServer.error("108", "密码错误");
                }
                return StandInServer.ok(reply(u));
            }
        });
        s.on("/user/retrievePassword", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                String phone = r.get("phone");
                JSONObject u = byPhone(s, phone);
                if (u == null) {
                    return StandInServer.error("107", "该手机号未注册");
                }
                if (!useCode(phone, "modify", r.get("vcode"))) {
                    return StandInServer.error("105", "验证码错误");
                }
                u.put("pwd", r.get("pwd"));
                return StandInServer.ok(reply(u));
            }
        });
        s.on("/user/thirdlogin", new StandInServer.Endpoint() {
            public JSONObject answer(StandInServer.Request r) {
                String type = r.get("third_type");
                String uid = r.get("third_uid");
                for (JSONObject u : s.users.values()) {
                    if (type.equals(u.getString("third_type")) && uid.equals(u.getString("third_uid"))) {
                        return StandInServer.ok(reply(u));
                    }
                }
                JSONObject u = s.newUser("0");
                u.put("third_type", type);
                u.put("third_uid", uid);
                u.put("username", r.get("third_name"));
                u.put("pic", r.get("third_pic"));
                return StandInServer.ok(reply(u));
            }
        });
        s.onUser("/user/user_data", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject u, StandInServer.Request r) {
                u.put("age", r.get("age"));
                u.put("username", r.get("nickname"));
                u.put("gender", Integer.parseInt(r.get("gender")));
                u.put("height", Integer.parseInt(r.get("height")));
                u.put("weight", Float.parseFloat(r.get("weight")));
                byte[] pic = r.files.get("pic");
                if ("1".equals(r.get("isContainImg")) && pic != null) {
                    String path = "/user/pic/" + u.getString("userid") + "-" + System.currentTimeMillis()
                            + "." + r.get("pic_exname");
                    pictures.put(path, pic);
                    u.put("pic", "http://" + r.host + path);
                }
                return StandInServer.ok(reply(u));
            }
        });
        s.onUser("/user/editUserInfo", new StandInServer.UserEndpoint() {
            public JSONObject answer(JSONObject u, StandInServer.Request r) {
                String type = r.get("type");
                String value = r.get("value");
                if ("nickname".equals(type)) {
                    u.put("username", value);
                } else if ("gender".equals(type) || "height".equals(type)) {
                    u.put(type, Integer.parseInt(value));
                } else if ("weight".equals(type)) {
                    u.put(type, Float.parseFloat(value));
                } else if ("age".equals(type)) {
                    u.put(type, value);
                } else {
                    return StandInServer.error("400", "不支持的资料类型");
                }
                return StandInServer.ok(null);
            }
        });
    }

    /** A registered user with that phone and password (as the app encodes it). */
    public static JSONObject newPhoneUser(StandInServer s, String phone, String pwd) {
        JSONObject u = s.newUser("0");
        u.put("phone", phone);
        u.put("pwd", pwd);
        return u;
    }

    static JSONObject byPhone(StandInServer s, String phone) {
        for (JSONObject u : s.users.values()) {
            if (phone != null && phone.equals(u.getString("phone"))) {
                return u;
            }
        }
        return null;
    }

    /** True when the code is the one last sent to the phone for the type; it is then used up. */
    private static boolean useCode(String phone, String type, String code) {
        return code != null && codes.remove(phone + "/" + type, code);
    }

    /** The user's UserData fields, as a login-type reply carries them. */
    static JSONObject reply(JSONObject u) {
        JSONObject fields = new JSONObject(true);
        for (String key : USER_FIELDS) {
            fields.put(key, u.get(key));
        }
        return fields;
    }
}
