/*
 * Base for the app's Robolectric tests. It starts one StubServer on a free port and points the
 * API, SDK and push URLs at it through system properties. Around each test it clears the server's
 * selections and request log, nulls the static mManager and destroys the image loader. Helpers
 * launch the launcher activity, poll the main looper against a 15-second limit, wait on
 * AsyncTask's pool, draw frames and filter the request log.
 */
package mobi.zallefen.us.pushappsnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mobi.zallefen.contentnetwork.ZalleFen;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Runs the app as its manifest joins it, against one stub server per test JVM (the URL settings
 * are read once, when the classes load).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server choose a free port, which is read back for the base URL. The null
        // check keeps every later test class on this same server and port.
        if (server == null) {
            server = new StubServer(0, "src/test/resources/stub-data.json");
            String base = "http://127.0.0.1:" + server.getPort();
            System.setProperty("api.base.url", base + "/app/");
            System.setProperty("sdk.base.url", base + "/sdk");
            System.setProperty("push.base.url", base + "/push");
        }
    }

    @Before
    public void clearSelections() {
        // Empties the server's selections so that none carry over from an earlier test.
        server.selections.clear();
    }

    /** The next test starts from a new Application, as a new process would. */
    @After
    public void resetSingletons() throws Exception {
        // The field is private and static, so reflection sets it to null; Robolectric does not
        // reset an app class's static fields between tests.
        Field manager = ZalleFen.class.getDeclaredField("mManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // destroy drops the loader's configuration, so the next Application can initialise it
        // again.
        ImageLoader.getInstance().destroy();
        // Clears the log, so counts taken with requests() start from zero in each test.
        server.requests.clear();
    }

    protected static ActivityController<MainActivity> launch(Intent extras) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup runs create, start, postCreate, resume and visible, so the controller returns a
        // resumed, attached activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts the app and waits for the first page of the feed. */
    protected static MainActivity launchAndLoad() throws Exception {
        final MainActivity activity = launch(null).get();
        final ListView list = (ListView) activity.findViewById(R.id.articles_list_view);
        // 20 is the limit the first articles request asks for.
        waitUntil(() -> list.getAdapter().getCount() == 20);
        return activity;
    }

    /** Idles the main looper until the condition holds, while background requests run. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // On timeout, the failure message lists every request the server logged, showing which
        // call never came.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; server saw " + server.requests);
            }
            // Runs only tasks due within the next 16 ms of looper time, then sleeps in real time
            // so AsyncTask threads can reach the server and post their answers.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final full idle runs whatever the answer that met the condition posted next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, without running the main looper, until the app's requests have handed their answers to it. */
    protected static void waitForAnswers(long completedBefore) throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        // Both parts are needed: a completed count above the caller's figure proves a request
        // ended, and zero active tasks means no other request is still in flight. Example:
        // completedBefore is 12; the pool shows 13 completed and 0 active, so the loop stops.
        while (pool.getCompletedTaskCount() <= completedBefore || pool.getActiveCount() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("requests still running");
            }
            Thread.sleep(20);
        }
    }

    protected static long completedRequests() {
        // Read this before triggering a request, then pass it to waitForAnswers.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getCompletedTaskCount();
    }

    /** Lets animations run: DrawerLayout moves its drawer only while it is drawn. */
    protected static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            // Each round advances the looper by 16 ms and draws once, so 60 rounds give about one
            // second of frames.
            decor.draw(canvas);
        }
    }

    /** Requests whose line starts with the given method and path. */
    protected static List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        // Locks the log while iterating because the server thread adds to it; a test can hold the
        // same lock to hold back the server's answers.
        synchronized (server.requests) {
            for (String line : server.requests) {
                if (line.startsWith(prefix)) {
                    found.add(line);
                }
            }
        }
        return found;
    }
}
