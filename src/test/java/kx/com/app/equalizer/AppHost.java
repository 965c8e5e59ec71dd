package kx.com.app.equalizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.IEqualizerService;

/**
 * Does what Android does on a device and Robolectric leaves to the host: creates EQService when
 * it is started and hands its binder to each bind, then opens EQActivity as the launcher would.
 */
public final class AppHost {
    public ServiceController<EQService> service;
    public ActivityController<EQActivity> activity;

    public static AppHost launch(Intent intent) {
        AppHost host = new AppHost();
        // The service is created and its binder registered first, so the bind EQActivity makes
        // during setup finds it.
        host.startService();
        host.activity = Robolectric.buildActivity(EQActivity.class, intent).setup();
        // Lets the work the activity posted during setup run before a test reads the screen.
        settle(Duration.ofMillis(300));
        return host;
    }

    public static AppHost launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public EQService startService() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(EQService.class).create();
        // Every bind to EQService gets this one binder, from the instance created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EQService.class), service.get().onBind(null));
        return service.get();
    }

    public IEqualizerService binder() {
        return IEqualizerService.ServiceStub.asInterface(service.get().onBind(null));
    }

    public EQActivity screen() {
        return activity.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.get().findViewById(id);
    }

    /** A finger put down on the view at (x, y) and lifted. */
    public static void touch(View view, float x, float y) {
        // No move events between, so the view sees one press and release at the same point.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper for the given time, as the device's clock would. */
    public static void settle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    public void close() {
        if (activity != null) {
            // Steps follow the lifecycle order the activity controller expects.
            activity.pause().stop().destroy();
        }
        // Only while EQService reports itself running, so a service a test already destroyed is
        // not destroyed twice.
        if (EQService.serviceRunning) {
            service.destroy();
        }
    }
}
