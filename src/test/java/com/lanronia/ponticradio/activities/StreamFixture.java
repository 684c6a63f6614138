/*
 * Sets up what the activity and service tests share: a RadioService created by Robolectric and
 * registered so that a bindService for it receives that service's binder, a MainActivity launched
 * through the package's launch intent, and an IcyStreamServer on a free loopback port. Tests drive
 * the activity through tap and clickPlayButton, which run the main looper after each step, and
 * poll with waitFor because the stream is read on another thread. close must run after each test
 * so the next one starts without this one's activity, service, sticky events or open server
 * socket.
 */
package com.lanronia.ponticradio.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;


import com.google.gson.Gson;
import com.lanronia.ponticradio.adapters.RecyclerViewStationListAdapter;
import com.lanronia.ponticradio.models.RadioStation;
import com.lanronia.ponticradio.services.RadioService;

import icyserver.IcyStreamServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * MainActivity started from the launcher and bound to a RadioService as the host binds them, and a loopback ICY stream whose
 * title the test chooses.
 */
public class StreamFixture implements AutoCloseable {
    public final IcyStreamServer server;
    /**
     * Created but never started, so onStartCommand runs only when a test calls it.
     */
    public final ServiceController<RadioService> serviceController = Robolectric.buildService(RadioService.class).create();
    public final RadioService service = serviceController.get();
    public final ActivityController<MainActivity> activityController;
    public final MainActivity activity;

    public StreamFixture(String title) throws IOException {
        // Port 0 lets the server take any free port, which url reads back.
        server = new IcyStreamServer(0, title);
        Application application = RuntimeEnvironment.getApplication();
        // Makes bindService for RadioService connect to this fixture's service, so the activity
        // and the test work on the same instance.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, RadioService.class), service.onBind(null));
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // setup runs create through resume and visible, so the activity has asked to bind the
        // service by the time it returns.
        activityController = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = activityController.get();
        // Delivers what launch posted to the main looper, such as the service connection.
        idle();
    }

    /** A station as the shipped list holds one, streamed from the loopback server. */
    public RadioStation station(String name, String url) {
        // The JSON is built by concatenation, so a name or url containing a quote or backslash
        // would break it.
        return new Gson().fromJson("{\"name\":\"" + name + "\",\"url\":\"" + url + "\"}", RadioStation.class);
    }

    public String url(String path) {
        return "http://localhost:" + server.getPort() + path;
    }

    /** Shows the station as the list's only row and taps it. */
    public void tap(RadioStation station) {
        // A new adapter with only this station replaces the shipped list; idling lets the
        // RecyclerView lay out that row before it is clicked.
        activity.recyclerView.setAdapter(new RecyclerViewStationListAdapter(Collections.singletonList(station), activity, activity));
        idle();
        activity.recyclerView.getChildAt(0).performClick();
        // Runs the work the click posted, such as handing the stream to the service.
        idle();
    }

    public void clickPlayButton() {
        activity.trigger.performClick();
        idle();
    }

    public ImageButton playButton() {
        return activity.trigger;
    }

    public TextView metadataView() {
        return activity.textViewMeta;
    }

    public void waitForStatus(String status) {
        waitFor(() -> status.equals(service.getStatus()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the stream's worker thread reads. */
    public static void waitFor(BooleanSupplier condition) {
        // Five seconds in all; past the deadline the test fails with "timed out" instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 5000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // A short sleep lets the stream thread make progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than being ignored.
                throw new AssertionError(e);
            }
            idle();
        }
    }

    @Override
    public void close() throws IOException {
        // Some tests destroy the activity themselves, so it is torn down here only if it is still
        // alive.
        if (!activity.isDestroyed()) {
            activityController.pause().stop().destroy();
        }
        serviceController.destroy();
        // EventBus.getDefault is one process-wide instance, so sticky events left here would reach
        // the next test's activity when it registers.
        EventBus.getDefault().removeAllStickyEvents();
        server.close();
    }
}
