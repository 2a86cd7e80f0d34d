/*
 * Robolectric tests of Activity_ViewPDF.openWebFile against a local HttpServer. The server serves
 * a one-page PDF, a text file and a held-back copy of the PDF, answers 404 for any other path, and
 * counts requests per path. The tests cover the download dialog, the cached copy named by the
 * URL's MD5, non-PDF files opened through ACTION_VIEW, failure toasts, and cancel. waitStarted
 * idles the main looper until an activity has been started.
 */
package com.elbefen.imstarrtc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elbefen.imstarrtc.R;
import com.elbefen.imstarrtc.helper.BaseDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Activity_ViewPDF.openWebFile downloads, caches by URL and opens the file. */
@RunWith(RobolectricTestRunner.class)
public class Activity_ViewPDFTest {
    /**
     * A minimal PDF with one 200 by 200 page. It is all single-byte ISO-8859-1, so its char count
     * equals the saved file's byte length.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    HttpServer server;
    String base;
    /**
     * Counts requests per path, and a /slow.pdf request is counted under /doc.pdf.
     */
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Holds /slow.pdf requests until released. tearDown releases it so that no server thread stays
     * blocked.
     */
    final CountDownLatch release = new CountDownLatch(1);
    Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted, since the downloads are written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Waits until the test counts down release, then serves the PDF as /doc.pdf.
            if (path.equals("/slow.pdf")) {
                try { release.await(); } catch (InterruptedException e) { }
                path = "/doc.pdf";
            }
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            byte[] body = path.equals("/doc.pdf") ? PDF.getBytes("ISO-8859-1")
                    : path.equals("/notes.txt") ? "hello".getBytes("UTF-8") : null;
            // For a 404, a length of -1 sends no body.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A plain Activity calls openWebFile, and its shadow reports the intents it started.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void openWebFile_downloadsPdfThenOpensCachedCopy_otherTypesGoToTheirViewer() throws Exception {
        String url = base + "/doc.pdf";
        Activity_ViewPDF.openWebFile(activity, url, "rules.pdf");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first open shows a BaseDialog titled 正在下载 while the file downloads.
        assertTrue(dialog instanceof BaseDialog && dialog.isShowing());
        assertEquals("正在下载", ((BaseDialog) dialog).dialogtitle.getText().toString());

        Intent opened = waitStarted();
        assertFalse(dialog.isShowing());
        // The cache name is the URL's UTF-8 MD5 as 32 lowercase hex digits plus .pdf, under
        // Elbefen/files in external storage.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))));
        String path = Environment.getExternalStorageDirectory().getPath() + "/Elbefen/files/" + md5 + ".pdf";
        assertEquals(Activity_ViewPDF.class.getName(), opened.getComponent().getClassName());
        assertEquals(path, opened.getStringExtra("resultpath"));
        assertEquals("rules.pdf", opened.getStringExtra("title"));
        assertEquals(PDF.length(), new File(path).length());

        // Started with that intent, the viewer shows the title, hides complete_container_btn and
        // loads the single page.
        Activity_ViewPDF viewer = Robolectric.buildActivity(Activity_ViewPDF.class, opened).setup().get();
        assertEquals("rules.pdf", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.complete_container_btn).getVisibility());
        assertEquals(1, ((PDFView) viewer.findViewById(R.id.pdfView)).getPageCount());

        // second open: the cached file, no request, no dialog
        int requests = hits.get("/doc.pdf").get();
        // The title differs but the URL is the same, so the cached file is opened under its MD5
        // name.
        Activity_ViewPDF.openWebFile(activity, url, "other name.pdf");
        assertEquals(path, shadowOf(activity).getNextStartedActivity().getStringExtra("resultpath"));
        assertEquals(requests, hits.get("/doc.pdf").get());
        // The latest dialog is still the first one, so this open showed none.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A .txt file goes to an ACTION_VIEW intent typed text/plain, not to Activity_ViewPDF.
        Activity_ViewPDF.openWebFile(activity, base + "/notes.txt", "notes.txt");
        Intent view = waitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void openWebFile_unreachableUrlOrMissingFileToastsAndOpensNothing() throws Exception {
        // Binding to port 0 and closing at once leaves a loopback port with nothing listening, so
        // the first URL is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // no server at all, then a server that answers 404
        for (String url : new String[]{"http://127.0.0.1:" + closed.getLocalPort() + "/missing.pdf", base + "/missing.pdf"}) {
            // Reset so that the toast for each URL is awaited afresh.
            ShadowToast.reset();
            Activity_ViewPDF.openWebFile(activity, url, "missing.pdf");
            for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("文件下载失败,请重试!", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // No file, not even a partial one, may stay in the cache folder. null covers a folder
            // that was never created.
            File[] saved = new File(Environment.getExternalStorageDirectory(), "Elbefen/files").listFiles();
            assertTrue(saved == null || saved.length == 0);
        }
    }

    @Test
    public void cancelStopsTheLoad_nothingOpensAfterwards() throws Exception {
        // The server holds /slow.pdf, so the cancel below happens while the download is still in
        // flight.
        String url = base + "/slow.pdf";
        Activity_ViewPDF.openWebFile(activity, url, "slow.pdf");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogcancel).performClick();
        assertFalse(dialog.isShowing());
        // Releasing after the cancel lets the request finish on the server side.
        release.countDown();
        // the download has finished once the OkHttp call thread (named "OkHttp <host>/...") is done
        for (int i = 0; i < 1000 && (hits.get("/doc.pdf") == null || hits.get("/doc.pdf").get() < 2
                || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("OkHttp " + base + "/..."))); i++) {
            Thread.sleep(10);
        }
        // Runs whatever the finished download posted. Neither an opened activity nor a toast may
        // follow the cancel.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tries up to 500 times, 10 ms apart, about 5 s, running main-thread work before each check,
     * and fails the test if nothing was started.
     */
    private Intent waitStarted() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(10);
        }
        fail("nothing was opened");
        return null;
    }
}
