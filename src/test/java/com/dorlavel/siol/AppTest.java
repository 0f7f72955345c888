package com.dorlavel.siol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import recorddb.RecordDatabaseHelper;
import standin.LearningApiStandIn;
import standin.MediaHostStandIn;

/**
 * Runs the app under Robolectric against the two stand-ins on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static LearningApiStandIn api;
    protected static MediaHostStandIn media;

    @BeforeClass
    public static void startStandIns() throws Exception {
        api = LearningApiStandIn.start();
        media = MediaHostStandIn.start("stubs/media");
        // These properties must be set before any activity is built, because ApiClients read the
        // base URL when they are created (see apiAt).
        System.setProperty("siol.api.url", api.url());
        System.setProperty("siol.media.url", media.url());
    }

    @AfterClass
    public static void stopStandIns() {
        api.stop();
        media.stop();
    }

    @Before
    public void prepareHost() {
        // Every media source reports a 3000 ms length and no preparation delay, unless a test adds
        // its own MediaInfo for a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A device has an ANDROID_ID, which ApiClient sends; Robolectric's host starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The helper keeps one connection for the whole process; start every test from no rows.
        RecordDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).delete("Record", null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's work due within ms, as if that time passed. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until done holds; Volley replies arrive from other threads. */
    protected static void waitFor(BooleanSupplier done) {
        // The limit is ten seconds of wall-clock time. Sleeping 20 ms between checks lets the
        // reply threads deliver their results.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** A host on 127.0.0.1 that answers every request with status and body, not the API's JSON. */
    protected static HttpServer replying(int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port. The caller must stop the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Points the ApiClients created from now on at server; null points them back at the stand-in. */
    protected static void apiAt(HttpServer server) {
        // This only changes the URL for later ApiClients, so call it before the screen that makes
        // the request.
        System.setProperty("siol.api.url", server == null ? api.url() : "http://127.0.0.1:" + server.getAddress().getPort());
    }

    protected static MainActivity startMain() {
        // setup() runs create, start and resume. idle() then runs the work they posted, such as
        // fragment transactions.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }
}
