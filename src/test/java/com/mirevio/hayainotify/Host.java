package com.mirevio.hayainotify;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import com.mirevio.hayainotify.sites.SitesStandIn;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part in the tests: runs the main looper while background work finishes, and
 * runs the services that the app started, each on its own thread as the phone would.
 */
final class Host {

    /** The pages that the sites stand-in serves: the tests' own, or the folder -Dsites.root names. */
    static final File SITES = new File(System.getProperty("sites.root", "src/test/resources/sites"));

    private Host() {}

    /** Runs the sites stand-in over SITES while each test runs. */
    static final class Sites extends ExternalResource {
        SitesStandIn standIn;

        @Override
        protected void before() throws IOException {
            standIn = SitesStandIn.start(SITES);
        }

        @Override
        protected void after() {
            try {
                standIn.stop();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs each service that the app started, each on a thread of its own; returns how many. */
    static int runStartedServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        int count = 0;
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            IntentService service = Robolectric.buildIntentService(type, intent).create().get();
            Intent started = intent;
            Throwable[] failure = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(service, started);
                } catch (ReflectiveOperationException e) {
                    failure[0] = e.getCause();
                }
            });
            worker.start();
            worker.join();
            if (failure[0] != null) throw new AssertionError(failure[0]);
            count++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }
}
