/*
 * Robolectric tests of delivery to a local AnalyticsServer on port 8085. System.out is swapped so
 * each test can match what the server printed. Building AppActivity sets up the SDK, and the tests
 * expect stopping the activity to end the session and send it. await polls every 25 ms, up to 200
 * times (about five seconds), then asserts the condition.
 */
package com.eltenix.core.logic;

import static org.cocos2dx.javascript.UtilsHelperTest.active;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.UtilsHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import server.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private HttpServer server;
    private final ActivityController<AppActivity> controller =
            Robolectric.buildActivity(AppActivity.class).setup();

    private void startServer(String secretKey) throws Exception {
        // Swapped before the server starts so all of its output is captured; autoflush makes each
        // line visible to the matcher at once.
        System.setOut(new PrintStream(printed, true));
        server = AnalyticsServer.start(8085, "YOUR_APP_ID", secretKey);
    }

    @After
    public void stopServer() {
        // Restores the console and frees the port for the next test.
        System.setOut(stdout);
        if (server != null) server.stop(0);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(25);
        assertTrue(condition.call());
    }

    @Test
    public void stopSendsTheSessionsEvents() throws Exception {
        startServer("YOUR_SECRET_KEY");
        UtilsHelper.dvdTutorialCompleted(1);
        controller.pause().stop();
        // An empty queue means a 200 answer. The single printed batch must hold user,
        // sessionStart, tutorial and sessionEnd in order, for user "" with test false.
        await(() -> active().getEvents().isEmpty());
        assertTrue(printed.toString().matches(
                "batch \\{\"userId\":\"\",\"test\":false,.*user.*sessionStart.*tutorial.*sessionEnd.*\n"));
    }

    @Test
    public void aFullQueueGoesAtOnce() throws Exception {
        startServer("YOUR_SECRET_KEY");
        // With the user and sessionStart events queued at start, eight tutorial events make ten,
        // the batch size, so a send starts with no stop.
        for (int i = 0; i < 8; i++) UtilsHelper.dvdTutorialCompleted(i);
        await(() -> active().getEvents().isEmpty());
    }

    @Test
    public void eventsWaitForTheServer() throws Exception {
        controller.pause().stop();
        // No server yet, so the post fails with a logged ConnectException and the events stay
        // queued.
        await(() -> ShadowLog.getLogsForTag("ElteNix").toString().contains("ConnectException"));
        startServer("YOUR_SECRET_KEY");
        // The second session's stop sends both sessions in one batch, so the output shows two
        // sessionEnd events.
        controller.restart().resume().pause().stop();
        await(() -> active().getEvents().isEmpty());
        assertTrue(printed.toString().matches("batch .*sessionEnd.*sessionEnd.*\n"));
    }

    @Test
    public void aWrongSecretKeyIsRefusedAndNothingIsLost() throws Exception {
        startServer("ANOTHER_KEY");
        controller.pause().stop();
        // The test expects the server to print "refused" when the signature doesn't match its key.
        // The three queued events (user, sessionStart and sessionEnd) stay because only a 200
        // answer trims them.
        await(() -> printed.toString().contains("refused"));
        assertEquals(3, active().getEvents().size());
    }
}
