/*
 * Robolectric tests for the two crash handlers. Each test installs a recording default handler,
 * starts a handler over a "crash" folder in the app's files directory, crashes a thread and reads
 * back the error.log entry, then polls a local stub server for the upload. The socket variant is
 * judged by its text reply, and the HTTPS variant by both the HTTP status and the "code" in the
 * body. setUp keeps the platform default handler and tearDown puts it back, because start replaces
 * the default handler on every call. Every check of the server or of the file goes through
 * waitFor, since the upload is not awaited on the test thread.
 */
package com.elbefen.imstarrtc.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.CrashLogSocketServer;
import stubserver.ErrorLogHttpsServer;

/** Jobs 18 and 19: a crash is logged, uploaded, and the log is deleted only when the server accepts it. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    Context context;
    File dir, log;
    Thread.UncaughtExceptionHandler previous;
    /**
     * Filled on the crashing thread and read on the test thread, which is why a
     * CopyOnWriteArrayList is used.
     */
    final List<Throwable> handedOn = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getFilesDir(), "crash");
        log = new File(dir, "error.log");
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /** Starts the handler the way the host does at each process start; the recorder stands for the platform's handler. */
    private void start(boolean http) {
        // The recorder is installed before init, so the handler set up by init has the recorder
        // behind it; crash() checks that the exception arrives there.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        if (http) CrashHandler_Http.getInstance().init(context, dir.getPath(), "error.log", "tester");
        else CrashHandler.getInstance().init(context, dir.getPath(), "error.log", "tester");
    }

    /** Crashes a thread, checks the entry and that the crash went on to the previous handler; returns the log text. */
    private String crash() throws Exception {
        // The exception carries a cause so that the entry also gets its "<--cause-->" line.
        Thread t = new Thread(() -> { throw new IllegalStateException("boom", new IOException("disk gone")); });
        t.start();
        t.join();
        // Only the first recorded crash is checked, so this still holds when crash() runs a second
        // time in the same test.
        assertEquals("boom", handedOn.get(0).getMessage());
        String text = logText();
        // Each entry is framed by a CRLF-led "error start" and a trailing "error over" CRLF. When
        // the log holds two entries, the start check still matches the first entry and the end
        // check matches the last.
        assertTrue(text.startsWith("\r\nerror start"));
        assertTrue(text.contains("username:tester\r\n"));
        assertTrue(text.contains("boom\r\n<--cause-->disk gone\r\n"));
        assertTrue(text.endsWith("\r\nerror over\r\n"));
        return text;
    }

    private String logText() {
        try {
            return new String(Files.readAllBytes(log.toPath()), "UTF-8");
        } catch (IOException e) {
            // Gives null when the file is gone. As a result, equals(logText()) in waitFor keeps
            // failing until the file exists with the expected text.
            return null;
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart (about 10 s), then asserts once more so that a
        // timeout fails the test.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void socketLog_keptOnOtherReply_deletedOnPlus() throws Exception {
        try (CrashLogSocketServer server = new CrashLogSocketServer(233).start()) {
            server.setReply("-ERR");
            start(false);
            String text = crash();
            waitFor(() -> server.getReceived().size() == 1);
            // The socket upload is a JSON array: index 0 is "error", 1 is the package name and 4
            // is the whole log text; indexes 2 and 3 are not checked here.
            JSONArray sent = new JSONArray(server.getReceived().get(0));
            assertEquals("error", sent.getString(0));
            assertEquals(context.getPackageName(), sent.getString(1));
            assertEquals(text, sent.getString(4));

            server.setReply("+OK");
            start(false); // next start sends the kept log again
            // The log file is deleted only after the "+OK" reply.
            waitFor(() -> !log.exists());
            assertEquals(text, new JSONArray(server.getReceived().get(1)).getString(4));
        }
    }

    @Test
    public void socketLog_crashWhileTheReplyIsAwaitedKeepsItsEntry() throws Exception {
        try (CrashLogSocketServer server = new CrashLogSocketServer(233).start()) {
            server.setReply("-ERR");
            start(false);
            String first = crash();
            waitFor(() -> server.getReceived().size() == 1);

            // the next start's upload is accepted, but another crash is logged before the answer; its own upload is refused
            final String[] both = new String[1];
            server.setReply("+OK");
            server.setBeforeReply(() -> {
                try {
                    both[0] = crash();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                server.setReply("-ERR");
            });
            start(false);
            // Three uploads: the first start's, the second start's and the one from the crash
            // inside the hook.
            waitFor(() -> server.getReceived().size() == 3);
            // both[0] holds the whole log with both entries. Cutting off the first entry's length
            // leaves only the second entry, and that must be all that remains once the accepted
            // first entry is removed.
            waitFor(() -> both[0].substring(first.length()).equals(logText())); // only the entry that was never accepted
        }
    }

    @Test
    public void httpsLog_deletedOnlyOnHttp200WithCode200() throws Exception {
        try (ErrorLogHttpsServer server = new ErrorLogHttpsServer(443, new File("stubs/errors-example.p12")).start()) {
            // HTTP 500 with body code 200 is not enough to delete the log.
            server.setReply(500, "{\"code\":200}");
            start(true);
            String text = crash();
            waitFor(() -> server.getReceived().size() == 1);
            // The HTTPS upload is a JSON object with platform "android", the package name as
            // project, and the log text as desc.
            JSONObject sent = new JSONObject(server.getReceived().get(0));
            assertEquals("android", sent.getString("platform"));
            assertEquals(context.getPackageName(), sent.getString("project"));
            assertEquals(text, sent.getString("desc"));

            // HTTP 200 with body code 500 also keeps the log, so this step waits only for the
            // second upload to arrive.
            server.setReply(200, "{\"code\":500}");
            start(true);
            waitFor(() -> server.getReceived().size() == 2);

            // Only HTTP 200 together with body code 200 deletes the file; the third upload still
            // carries the same text.
            server.setReply(200, "{\"code\":200}");
            start(true);
            waitFor(() -> !log.exists());
            assertEquals(text, new JSONObject(server.getReceived().get(2)).getString("desc"));
        }
    }
}
