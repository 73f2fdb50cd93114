package com.quatelix.ihealthkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Does the host's part for the tests, where Robolectric does not do what Android would: a new
 * process, the launcher, the activity the app starts next, the binder of a bound service. The
 * stand-in server listens where surefire's host settings point.
 */
public final class AppHost {

    private static StandInServer server;
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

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

    /** What a new process of the app starts with: no preferences cached from an earlier run. */
    public static StandInServer newProcess() {
        ReflectionHelpers.setStaticField(SharedPreUtil.class, "sp", null);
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

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity of the manifest, as a user's tap on the icon does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts the activity the app asked for last, as the system would. */
    public static Activity followStartedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            bindStepService();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the service the app started last, as the system would: created, then given the intent. */
    @SuppressWarnings("unchecked")
    public static Service followStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            throw new AssertionError("no service was started");
        }
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    /** Android creates a bound service and hands its binder over; Robolectric needs it given. */
    private static void bindStepService() {
        Application app = RuntimeEnvironment.getApplication();
        StepService service = Robolectric.buildService(StepService.class).create().get();
        Intent intent = new Intent(app, StepService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, StepService.class), service.onBind(intent));
    }

    /**
     * Runs the service of this type the app started last, as Android would (Robolectric only
     * records the request): created once, then given each start.
     */
    @SuppressWarnings("unchecked")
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
        for (ServiceController<? extends Service> running : services) {
            if (running.get().getClass() == type) {
                return (T) running.startCommand(0, 2).get();
            }
        }
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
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
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
        services.clear();
    }
}
