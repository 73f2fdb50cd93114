package com.quatelix.ihealthkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lidroid.xutils.HttpUtils;
import com.quatelix.ihealthkeeper.activitys.rs.RsWelcomeActivity;
import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Does the host's part for the tests, where Robolectric does not do what Android would: a new
 * process, the launcher, the activity the app starts next (and the pause, stop and return of the
 * ones below it), the services the app starts or binds, its alarms. The stand-in server listens
 * where surefire's host settings point.
 */
public final class AppHost {

    private static StandInServer server;
    /** The activities started here, bottom first, as the system's back stack. */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** The running services by class name: one instance each, as Android keeps them. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    /** The intents the app bound a service with; Robolectric lists them among the started ones. */
    private static final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    /**
     * Robolectric's own TabHost shadow fires the tab listener even when the tab does not change;
     * these empty shadows, named in robolectric.properties, lets Android's TabHost run instead.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Robolectric lists a bindService among the started services, though Android starts nothing
     * on a bind; this shadow (named in robolectric.properties) notes the bind so that
     * runStartedServices leaves it out.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class BindingContext extends ShadowContextImpl {
        @Implementation
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            binds.add(service);
            return super.bindService(service, connection, flags);
        }
    }

    private AppHost() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = new StandInServer().start(URI.create(System.getProperty("ihealthkeeper.api.host")).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * What a new process of the app starts with: no preferences cached from an earlier run, an
     * EventBus with no subscribers of an earlier run.
     */
    public static StandInServer newProcess() {
        ReflectionHelpers.setStaticField(SharedPreUtil.class, "sp", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        activities.clear();
        services.clear();
        return server();
    }

    /** Runs the main looper until the condition holds, letting the server's replies arrive. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the requests in flight get their replies, so none of them ends up in the next test's
     * process.
     */
    private static void settle() {
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
        BooleanSupplier quiet = () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
        do {
            await(quiet);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!quiet.getAsBoolean());
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the launcher activity of the manifest, as a user's tap on the icon does; the tap puts
     * the screen in touch mode, as Robolectric's is not.
     */
    public static Activity launch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * Launches the app and lets the welcome screen pass: its visitor login (a first start) or the
     * stored user, then its delay; returns the main screen it opens.
     */
    public static MainActivity startMain() {
        Activity welcome = launch();
        if (!(welcome instanceof RsWelcomeActivity)) {
            throw new AssertionError("the launcher opened " + welcome.getClass().getSimpleName());
        }
        await(() -> !SharedPreUtil.getUserId().isEmpty());
        idleFor(3000);
        if (!welcome.isFinishing()) {
            throw new AssertionError("the welcome screen stayed");
        }
        return (MainActivity) followStartedActivity();
    }

    /** Starts the activity the app asked for last, as the system would. */
    public static Activity followStartedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return start(intent);
    }

    /**
     * The new activity comes up over the one on top, which pauses and stops (and ends, if
     * finishing); the main screen gets the replies to its first requests.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        bindStepService();
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                activities.remove(below);
            }
        }
        activities.add(started);
        if (started.get() instanceof MainActivity) {
            settle();
        }
        return started.get();
    }

    /** The user goes to the home screen: the activity on top pauses and stops. */
    public static void home() {
        activities.get(activities.size() - 1).pause().stop();
    }

    /** The user comes back to the app: the activity on top restarts and resumes. */
    public static Activity reopen() {
        return activities.get(activities.size() - 1).restart().resume().get();
    }

    /** Ends the activities on top that called finish() and brings back the one below them. */
    public static Activity endFinished() {
        boolean ended = false;
        while (!activities.isEmpty() && activities.get(activities.size() - 1).get().isFinishing()) {
            activities.remove(activities.size() - 1).pause().stop().destroy();
            ended = true;
        }
        return ended ? reopen() : activities.get(activities.size() - 1).get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running instance of a service, created on its first start or bind as Android does. */
    @SuppressWarnings("unchecked")
    private static <T extends Service> ServiceController<T> service(Class<T> type) {
        ServiceController<T> service = (ServiceController<T>) services.get(type.getName());
        if (service == null) {
            service = Robolectric.buildService(type).create();
            services.put(type.getName(), service);
        }
        return service;
    }

    /** Runs the services the app has started since the last call, each with its intent, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!binds.remove(intent)) {
                service((Class<? extends Service>) classOf(intent)).withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** Whether the service runs: the app started or bound it. */
    public static boolean running(Class<? extends Service> type) {
        return services.containsKey(type.getName());
    }

    /** The alarm that starts the service goes off: its PendingIntent is sent and the service runs. */
    public static void fireAlarm(Class<? extends Service> type) throws PendingIntent.CanceledException {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (type.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarm.operation.send();
            }
        }
        runStartedServices();
    }

    /** Runs the service the app started last, as the system would: created, then given the intent. */
    @SuppressWarnings("unchecked")
    public static Service followStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("no service was started");
        }
        return service((Class<? extends Service>) classOf(intent)).withIntent(intent).startCommand(0, ++startId).get();
    }

    /** Runs the service of this type with the intent the app started it with last, as Android would. */
    public static <T extends Service> T runStartedService(Class<T> type) {
        Intent intent = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (type.getName().equals(started.getComponent().getClassName())) {
                intent = started;
            }
        }
        if (intent == null) {
            throw new AssertionError("no " + type.getSimpleName() + " was started");
        }
        return service(type).withIntent(intent).startCommand(0, ++startId).get();
    }

    /**
     * What the system's package installer does once the user confirms: the package is there with
     * its launcher activity (pkg + ".Main"), and PACKAGE_ADDED is broadcast.
     */
    public static void installPackage(String pkg) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    /** The package is uninstalled and PACKAGE_REMOVED is broadcast. */
    public static void removePackage(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
    }

    /**
     * Hands a system broadcast to the manifest's receivers whose filters take it, each a new
     * instance, as Android does. (Robolectric registers manifest receivers without the data part
     * of their filters, so a sendBroadcast with data, like "package:...", would reach none.)
     */
    private static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                        .onReceive(app, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Hands a finished activity's result to the activity that started it for one, as Android would. */
    public static void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Ends the activities and services started so far, as the end of the process would. */
    public static void endAll() {
        for (ActivityController<? extends Activity> controller : activities) {
            controller.close();
        }
        activities.clear();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Android creates a bound service and hands its binder over; Robolectric needs it given. */
    private static void bindStepService() {
        Application app = RuntimeEnvironment.getApplication();
        StepService service = service(StepService.class).get();
        Intent intent = new Intent(app, StepService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, StepService.class), service.onBind(intent));
    }
}
