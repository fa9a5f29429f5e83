/*
 * Checks the reports CrashHunter4U3D posts by running a local HTTP server that queues each request
 * body, then reading named parts out of the multipart text. One test checks that project, version
 * and user settings made beforehand travel with a script dump and a later message. Another checks
 * both forms of postUserInfo. The third throws from a new thread and expects a JAVA_CRASH report
 * followed by the callback.
 */
package com.netease.crashhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityMessages;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHunter4U3DTest {
    /**
     * Holds at most 10 unread bodies; add throws once the queue is full.
     */
    private final BlockingQueue<String> posts = new ArrayBlockingQueue<String>(10);
    private HttpServer server;
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/crash", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                posts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/crash";
        activity = UnityMessages.startUnity();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String nextPost() throws InterruptedException {
        // Bodies arrive on the server's thread, so this waits up to ten seconds for one and fails
        // the test if none comes.
        String body = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no post reached the server", body);
        return body;
    }

    /**
     * Returns the text of the multipart part with this name: everything between the blank line
     * after its header and the next CRLF. For example, name="uid" followed by CRLF CRLF, then u1
     * and CRLF, gives u1. Returns null when no such part exists.
     */
    private static String field(String body, String name) {
        String head = "name=\"" + name + "\"\r\n\r\n";
        int start = body.indexOf(head);
        if (start < 0) return null;
        start += head.length();
        return body.substring(start, body.indexOf("\r\n", start));
    }

    @Test
    public void reportsCarryTheSettingsMadeBefore() throws Exception {
        CrashHunter4U3D.start(activity, url);
        CrashHunter4U3D.setProjectInfo("p1", "key1");
        CrashHunter4U3D.setVersion("2019.4", "r7");
        CrashHunter4U3D.setUserInfo("s1", "u1", "alice");
        assertEquals("ok", CrashHunter4U3D.postScriptDump("boot", "NullReferenceException"));
        String dump = nextPost();
        assertEquals("p1", field(dump, "project"));
        assertEquals("key1", field(dump, "appkey"));
        assertEquals("s1", field(dump, "server_name"));
        assertEquals("u1", field(dump, "uid"));
        assertEquals("alice", field(dump, "username"));
        assertEquals("boot", field(dump, "identify"));
        assertEquals("U3D_ERROR", field(dump, "error_type"));
        assertEquals("2019.4", field(dump, "engine_version"));
        assertEquals("r7", field(dump, "res_version"));
        // The dump is sent as a text/plain file part named after the identify value plus .u3d, and
        // its content is the script error text.
        assertTrue(dump.contains("filename=\"boot.u3d\"\r\nContent-Type: text/plain\r\n\r\nNullReferenceException\r\n"));

        // Starting again with an empty URL still posts to the earlier server, and the project set
        // before carries over. The OTHER report has no engine_version part.
        CrashHunter4U3D.start(activity, "");
        CrashHunter4U3D.postMessage("title", "hello");
        String message = nextPost();
        assertEquals("OTHER", field(message, "error_type"));
        assertEquals("title", field(message, "identify"));
        assertEquals("p1", field(message, "project"));
        assertTrue(message.contains("filename=\"title.other\""));
        assertEquals(null, field(message, "engine_version"));
    }

    @Test
    public void userInfoIsPostedInBothForms() throws Exception {
        CrashHunter4U3D.start(activity, url);
        // The four-argument form adds an urs part; the three-argument form below must not.
        CrashHunter4U3D.postUserInfo("urs1", "u2", "bob", "s2");
        String withUrs = nextPost();
        assertEquals("urs1", field(withUrs, "urs"));
        assertEquals("u2", field(withUrs, "uid"));
        assertEquals("bob", field(withUrs, "username"));
        assertEquals("s2", field(withUrs, "server_name"));
        CrashHunter4U3D.postUserInfo("u3", "carol", "s3");
        String plain = nextPost();
        assertEquals("carol", field(plain, "username"));
        assertFalse(plain.contains("name=\"urs\""));
    }

    @Test
    public void uncaughtExceptionIsReportedThenCallsBack() throws Exception {
        // Saved because the test expects start to install a process-wide uncaught-exception
        // handler; it is restored at the end so later tests do not keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final String[] called = new String[1];
        CrashHunter4U3D.start(activity, url);
        // A second start adds the callback; the report still goes to url, and the callback
        // receives the trace text.
        CrashHunter4U3D.start(activity, trace -> called[0] = trace);
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        // Waits up to 20 seconds for the thread to end, giving the handler time to post before the
        // test reads.
        crashing.join(20000);
        String report = nextPost();
        assertEquals("JAVA_CRASH", field(report, "error_type"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(called[0].contains("boom"));
        Thread.setDefaultUncaughtExceptionHandler(before);
    }
}
