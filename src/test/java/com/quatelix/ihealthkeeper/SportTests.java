package com.quatelix.ihealthkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.step.StepDetector;
import com.quatelix.ihealthkeeper.step.StepReportService;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import standin.server.StandInServer;

/** What the sport tests share: a signed-in user, the way to the main screen, a walk, the clock. */
public final class SportTests {

    private static Sensor accelerometer;
    private static long time;

    private SportTests() {
    }

    /** Sets the phone's zone so that it is now 12:30 (no steps are saved 0:00-0:30); returns the old zone. */
    public static TimeZone pinLocalTime() {
        return pinLocalTime(12 * 60 + 30);
    }

    /** Sets the phone's zone so that it is now that minute of the day; returns the old zone. */
    public static TimeZone pinLocalTime(int minute) {
        TimeZone before = TimeZone.getDefault();
        int now = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
        int offset = Math.floorMod(minute - now + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        return before;
    }

    /** A registered user of the stand-in server, signed in on this phone as a login leaves it. */
    public static JSONObject signIn(StandInServer server) {
        JSONObject user = server.newUser("0"); // registering through the app is MainLoginActivityTest's
        SharedPreUtil.saveUserId(user.getString("userid"));
        SharedPreUtil.saveToken(user.getString("token"));
        SharedPreUtil.saveIsLogin(true);
        UserDao.save(JSON.parseObject(user.toJSONString(), UserData.class));
        return user;
    }

    /** An hour the user reported earlier, as the server keeps it: `ago` days back, at the hour. */
    public static String reported(JSONObject user, int ago, int hour, int steps, double metres, int kcal, int seconds) {
        String key = TransfUtil.formatKey(System.currentTimeMillis() - ago * 86400000L).substring(0, 9)
                + String.format("%02d0000Z", hour);
        ((JSONObject) user.computeIfAbsent("hours", k -> new JSONObject())).put(key, new JSONObject()
                .fluentPut("start_time", key).fluentPut("end_time", TransfUtil.formatKeyEndTime(key))
                .fluentPut("steps", "" + steps).fluentPut("dis", "" + metres)
                .fluentPut("energy", "" + kcal).fluentPut("times", "" + seconds));
        return key;
    }

    /** The phone has an accelerometer (Robolectric's has none); call before the app starts. */
    public static void addAccelerometer() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors().addSensor(accelerometer);
        StepDetector.mStartLimit = 0;
    }

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /** Walks n steps at two a second: the vertical acceleration swings 4 m/s² around gravity. */
    public static void walk(int n) {
        int perStep = 25; // 20 ms samples, 500 ms a step
        for (int i = 0; i < n * perStep; i++) {
            float z = 9.81f + 4f * (float) Math.sin(2 * Math.PI * i / perStep);
            time += 20L * 1000 * 1000;
            sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(time)
                    .setValues(new float[] {0.3f, 0.2f, z}).build());
        }
        AppHost.idleFor(0);
    }

    /** Launches the app, waits out the welcome screen, runs the step service; with todayFromServer, until today is loaded. */
    public static MainActivity startMain(boolean todayFromServer) {
        MainActivity main = AppHost.startMain();
        AppHost.idleFor(0);
        AppHost.runStartedServices();
        if (todayFromServer) {
            AppHost.await(() -> {
                AppHost.runStartedServices();
                return AppHost.running(StepReportService.class);
            });
        }
        return main;
    }
}
