/*
 * Tests the Utils plug-in. downloadWebContent shows progress in a dialog, and track never answers
 * on its own callback, even during a download. track events reach the analytics log, and
 * openUrlInBrowser starts a VIEW intent. Downloads come from a local HTTP server started for each
 * test and stopped in tearDown, with external storage marked mounted before the host starts.
 * Analytics calls are seen through Robolectric's captured log under the TCAgent tag.
 */
package com.zalrevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.R;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private BackendServer server;
    private DaemonActivity host;
    private CordovaPlugin utils;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new BackendServer();
        host = WebHost.start();
        utils = WebHost.plugin(host, "Utils");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void webContentIsDownloadedWithItsProgressShown() throws Exception {
        server.put("/web/www-3.zip", WebZip.of("index.html", "<p>v3</p>", "css/app.css", "p{}"));
        WebHost.Callback page = new WebHost.Callback();
        assertTrue(utils.execute("downloadWebContent", new JSONArray().put(server.url("/web/www-3.zip")), page));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The bar is looked up while the dialog is open, and the same reference is read again
        // after it closes.
        ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressbar);

        // The result and the dismissal are waited for separately; the bar must stand at 100 by the
        // time the dialog closes.
        assertEquals(PluginResult.Status.OK.ordinal(), page.await(1).getStatus());
        WebHost.waitFor(() -> !dialog.isShowing());
        assertEquals(100, progress.getProgress());
        assertTrue(new File(host.getFilesDir(), "www/css/app.css").exists());
        // The archive is gone from the web directory once the dialog has closed.
        assertFalse(new File(Utils.getWebDirectoryPath(host), "www-3.zip").exists());
    }

    @Test
    public void aTrackCallDuringADownloadLeavesTheDownloadItsOwnAnswer() throws Exception {
        server.put("/web/www-4.zip", WebZip.of("index.html", "<p>v4</p>"));
        WebHost.Callback page = new WebHost.Callback();
        utils.execute("downloadWebContent", new JSONArray().put(server.url("/web/www-4.zip")), page);
        WebHost.Callback tracker = new WebHost.Callback();
        // track runs during the download with an empty third argument; the download's single OK
        // must reach the download's own callback.
        utils.execute("track", new JSONArray().put("open").put("room").put(""), tracker);

        assertEquals(PluginResult.Status.OK.ordinal(), page.await(1).getStatus());
        // A count of 0 after the download's OK shows that track sent nothing on its callback up to
        // then.
        assertEquals(0, tracker.count());
    }

    @Test
    public void eventsGoToTheAnalyticsAndLinksToTheBrowser() throws Exception {
        // The third argument is a JSON string of properties; the logged line shows it as a map,
        // {roomId=r1}.
        utils.execute("track", new JSONArray().put("open").put("room").put("{\"roomId\":\"r1\"}"), new WebHost.Callback());
        // An empty properties string leaves nothing after the label in the logged line.
        utils.execute("track", new JSONArray().put("close").put("room").put(""), new WebHost.Callback());
        List<String> events = new ArrayList<>();
        // Only messages under TCAgent are gathered; the whole list is shown if an assert fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
            events.add(item.msg);
        }
        assertTrue(events.toString(), events.contains("onEvent open room {roomId=r1}"));
        assertTrue(events.toString(), events.contains("onEvent close room"));

        utils.execute("openUrlInBrowser", new JSONArray().put("http://127.0.0.1/news"), new WebHost.Callback());
        // openUrlInBrowser starts a VIEW intent with the URL as its data.
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/news", browser.getDataString());
    }
}
