/*
 * Tests the Update plug-in's downloadWebContent against a local HTTP server. A valid archive is
 * fetched and unpacked into the app's www folder, while a missing archive and a truncated one are
 * each reported as errors. Every case also checks that the dialog shown when the action starts is
 * closed at the end. setUp marks external storage mounted before it starts the host, and tearDown
 * stops the server after each test.
 */
package com.zalrevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.testing.WebHost;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private BackendServer server;
    private DaemonActivity host;
    private CordovaPlugin update;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new BackendServer();
        host = WebHost.start();
        update = WebHost.plugin(host, "Update");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void webContentIsDownloadedAndUnzippedIntoTheWebRoot() throws Exception {
        // WebZip.of takes alternating entry names and contents and returns the archive bytes
        // served at this path.
        server.put("/web/www-2.zip", WebZip.of("index.html", "<p>v2</p>", "js/app.js", "var v = 2;"));
        WebHost.Callback page = new WebHost.Callback();
        assertTrue(update.execute("downloadWebContent", new JSONArray().put(server.url("/web/www-2.zip")), page));
        // The dialog is already showing when execute returns, so it can be fetched before any
        // waiting.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        final File www = new File(host.getFilesDir(), "www");
        // The last entry existing shows unpacking has reached it; one more second of looper time
        // lets the work posted afterwards, the result and the dismissal, run before the asserts.
        WebHost.waitFor(() -> new File(www, "js/app.js").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(PluginResult.Status.OK.ordinal(), page.last().getStatus());
        assertFalse(dialog.isShowing());
        assertEquals("<p>v2</p>", new String(Files.readAllBytes(new File(www, "index.html").toPath()), StandardCharsets.UTF_8));
        // The downloaded archive is removed from the web directory after unpacking.
        assertFalse(new File(Update.getWebDirectoryPath(host), "www-2.zip").exists());
    }

    @Test
    public void aMissingZipIsReportedAndTheDialogClosed() throws Exception {
        WebHost.Callback page = new WebHost.Callback();
        update.execute("downloadWebContent", new JSONArray().put(server.url("/web/none.zip")), page);
        Dialog dialog = ShadowDialog.getLatestDialog();

        PluginResult result = page.await(1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // The error message starts with the HTTP status, 404 for a path the server holds nothing
        // at; if the assert fails, the message is shown.
        assertTrue(result.getStrMessage(), result.getStrMessage().startsWith("404"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBrokenZipIsReportedAndTheDialogClosed() throws Exception {
        byte[] zip = WebZip.of("index.html", "<p>v5</p>");
        // Only the first 42 bytes are served, so the archive cannot be read and unpacking fails.
        server.put("/web/www-5.zip", Arrays.copyOf(zip, 42));
        WebHost.Callback page = new WebHost.Callback();
        update.execute("downloadWebContent", new JSONArray().put(server.url("/web/www-5.zip")), page);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The error result itself is awaited, and by then the dialog is already closed.
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.await(1).getStatus());
        assertFalse(dialog.isShowing());
    }
}
