/*
 * Tests PostRequest, UrlRequestTask and BitmapDownloadTask against a local StubAdServer, with
 * RecordingCallback storing every result. PostRequest and UrlRequestTask run as Runnables on a
 * worker thread that the test joins, and the assertions follow the join directly.
 * BitmapDownloadTask is started with execute(), and the test pumps the main looper until its
 * callback fires. Every test expects exactly one callback; the closed-port case expects it to
 * report an error.
 */
package com.evdador.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import com.evdador.stubs.StubAdServer;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PostRequest and Url against the stand-in ad server; UrlRequestTask and BitmapDownloadTask. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    private final StubAdServer server = new StubAdServer();
    private Application app;

    /** Records every onResult call. */
    private static final class RecordingCallback<T> implements AdCallback<T> {
        /**
         * Errors and results grow together, one entry per call, so index i of both lists describes
         * the same call; the methods are synchronized because the calls arrive from other threads.
         */
        final List<Boolean> errors = new ArrayList<>();
        final List<T> results = new ArrayList<>();

        @Override
        public synchronized void onResult(boolean error, T result) {
            errors.add(error);
            results.add(result);
        }

        @Override
        public void start() {
        }

        synchronized int calls() {
            return errors.size();
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        app = SdkTestSupport.wireHost(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        AdConfig.setServerUrl(null);
    }

    private static void runOnWorker(Runnable task) throws InterruptedException {
        Thread thread = new Thread(task, "request");
        thread.start();
        // Waits at most 30 s; if the join times out, the test goes on and fails on the call
        // counts.
        thread.join(30000);
    }

    @Test
    public void postRequestSendsItsParamsAndHandsBackTheBody() throws Exception {
        server.answer("/ol", "application/json", "{\"ok\":true}");
        HashMap<String, Object> params = new HashMap<>();
        params.put("placement", 7);
        // A space and an ampersand check the encoding: the server must decode the value back to "a
        // b&c", and the Integer 7 must arrive as "7".
        params.put("format", "a b&c");
        RecordingCallback<String> callback = new RecordingCallback<>();

        // The assertions show that this URL lands on /ol of the server configured in setUp.
        runOnWorker(new PostRequest(app, callback, params, Url.getUrl(Url.UrlKey.ol, null), 0L, true));

        List<Map<String, String>> received = server.requests("/ol");
        assertEquals(1, received.size());
        assertEquals("7", received.get(0).get("placement"));
        assertEquals("a b&c", received.get(0).get("format"));
        assertEquals(1, callback.calls());
        assertEquals(Boolean.FALSE, callback.errors.get(0));
        assertEquals("{\"ok\":true}", callback.results.get(0));
    }

    @Test
    public void postRequestToAClosedPortReportsOneError() throws Exception {
        int port;
        // Binding port 0 picks a free port; closing the socket right away leaves an address where
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        // Points requests at that port, so the connection fails.
        AdConfig.setServerUrl("http://127.0.0.1:" + port);
        RecordingCallback<String> callback = new RecordingCallback<>();

        runOnWorker(new PostRequest(app, callback, new HashMap<String, Object>(),
                Url.getUrl(Url.UrlKey.smartwall, "http://own.address.invalid/"), 0L, true));

        assertEquals(1, callback.calls());
        assertEquals(Boolean.TRUE, callback.errors.get(0));
        // Even the error call hands back a non-null result.
        assertNotNull(callback.results.get(0));
    }

    @Test
    public void urlRequestTaskHitsTheServerAndHandsBackTheBody() throws Exception {
        server.answer("/track", "text/plain", "counted");
        RecordingCallback<String> callback = new RecordingCallback<>();

        // As AppWallDialog sends a click: the session id as user agent, one url, a callback.
        runOnWorker(new UrlRequestTask(DeviceInfo.getSessionId(), server.baseUrl() + "/track", callback));

        assertEquals(1, server.hits("/track"));
        assertEquals(1, callback.calls());
        assertEquals(Boolean.FALSE, callback.errors.get(0));
        assertEquals("counted", callback.results.get(0));
    }

    @Test
    public void bitmapDownloadTaskDecodesTheServedImage() {
        // A 6 by 4 image lets the size checks also tell width from height.
        Bitmap source = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serveFile("/icon.png", "image/png", png.toByteArray());
        RecordingCallback<Bitmap> callback = new RecordingCallback<>();

        // As AdChoiceIcon fetches its icon.
        new BitmapDownloadTask(server.baseUrl() + "/icon.png", callback).execute();
        // The callback arrives through the main looper, so the test pumps it until the first call.
        SdkTestSupport.runUntil(() -> callback.calls() > 0);

        assertEquals(1, server.hits("/icon.png"));
        assertEquals(1, callback.calls());
        assertEquals(Boolean.FALSE, callback.errors.get(0));
        Bitmap bitmap = callback.results.get(0);
        assertNotNull(bitmap);
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
    }
}
