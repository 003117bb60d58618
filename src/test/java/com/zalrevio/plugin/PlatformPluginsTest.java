/*
 * Exercises Cordova plugins that connect the page to platform services. MicCore forwards
 * CoreEvents and stores page settings. MGtPush relays push messages. MagicWindowPlugin and
 * MCloudAssistant hand launch links to the page, and HotUpdatePlugin downloads and unpacks web
 * content. Calls go through WebHost.run, which returns the callback holding whatever results have
 * arrived. Push delivery follows the platform path: the service intent the push client started is
 * used to run MPushIntentService.
 */
package com.zalrevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.entity.CoreEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.mobilecheckroom.LogoActivity;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.testing.WebHost;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlatformPluginsTest {

    private DaemonActivity host;

    @Before
    public void start() {
        host = WebHost.start();
    }

    /**
     * Returns the whole callback, since several actions answer more than once or not at all.
     */
    private WebHost.Callback run(String feature, String action, Object... args) throws Exception {
        return WebHost.run(host, feature, action, args);
    }

    private static void post(Object event) {
        EventBus.getDefault().post(event);
        // Waits on WebHost with a condition that is already true, so the caller checks counts only
        // after WebHost has waited once.
        WebHost.waitFor(() -> true);
    }

    @Test
    public void micCoreForwardsEachCoreEventToTheConnectedPage() throws Exception {
        WebHost.Callback page = run("MicCore", "connect");
        CoreEvent.post(100, "shown");
        // The second result on the page callback is the forwarded event, shaped as [code, text],
        // and it keeps the callback open.
        PluginResult event = page.await(2);
        assertEquals("[100,\"shown\"]", event.getMessage());
        assertTrue(event.getKeepCallback());

        run("MicCore", "close");
        post(new CoreEvent(1200, "denied"));
        // After close, later events are not forwarded, so the count stays at 2.
        assertEquals(2, page.count());
    }

    @Test
    public void micCoreStoresThePageSettingsAndRemapsAppWeb() throws Exception {
        // stopSplashMonitor true clears the splash flag in AppPrefs. Draining the first host's
        // started activity lets the next check show that a new host starts none.
        run("MicCore", "stopSplashMonitor", true);
        assertFalse(PrefsHelper.getPrefs(AppPrefs.class).isOpenSplash());
        shadowOf(host).getNextStartedActivity();
        DaemonActivity next = WebHost.start();
        assertNull(shadowOf(next).getNextStartedActivity());

        WebHost.Callback page = run("MicCore", "keepScreenOn", true);
        page.await(1);
        // keepScreenOn is applied to the web view's Android view.
        assertTrue(WebHost.appView(host).getView().getKeepScreenOn());

        CordovaPlugin core = WebHost.plugin(host, "MicCore");
        assertEquals(Uri.parse("file:///data/a.png"), core.remapUri(Uri.parse("http://localhost/app_web/data/a.png")));
        assertNull(core.remapUri(Uri.parse("http://localhost/other/a.png")));
    }

    /** The push server hands a push to the push client, which starts the app's receiver as Android would. */
    private void push(String kind, String content) {
        // After delivery, the service start the push client made is taken from the application and
        // run, so the plugin sees the push.
        PushManager.getInstance().deliver(kind, content);
        Intent started = shadowOf(host.getApplication()).getNextStartedService();
        Robolectric.buildService(MPushIntentService.class, started).create().startCommand(0, 1);
        WebHost.waitFor(() -> true);
    }

    @Test
    public void mGtPushHandsEachPushToThePageAndKeepsAClickWhileNoHostRuns() throws Exception {
        WebHost.Callback page = run("MGtPush", "addEventListener");
        push(GTIntentService.KIND_ARRIVED, "r");
        push(GTIntentService.KIND_TRANSMIT, "t");
        push(GTIntentService.KIND_CLICKED, "c");
        push(GTIntentService.KIND_ERROR, "e");
        // Kinds map to codes: arrived 1, clicked 2, transmit 3, error 4. The error arrives with
        // ERROR status but still keeps the callback.
        assertEquals("[1,\"r\"]", page.results.get(0).getMessage());
        assertEquals("[3,\"t\"]", page.results.get(1).getMessage());
        assertEquals("[2,\"c\"]", page.results.get(2).getMessage());
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.last().getStatus());
        assertEquals("[4,\"e\"]", page.last().getMessage());
        assertTrue(page.last().getKeepCallback());

        WebHost.appView(host).handleDestroy();
        // Drains queued activity starts, so the next one checked is the one the click caused.
        while (shadowOf(host.getApplication()).getNextStartedActivity() != null) {
        }
        push(GTIntentService.KIND_CLICKED, "clicked before");
        // With the host destroyed, the click does not reach the old page. LogoActivity is started
        // instead, and the push is kept.
        assertEquals(4, page.count());
        Intent open = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(LogoActivity.class.getName(), open.getComponent().getClassName());

        host = WebHost.start();
        page = run("MGtPush", "addEventListener");
        // A new page listener receives the kept click straight away, and the stored push data is
        // then cleared to an empty string.
        assertEquals("[2,\"clicked before\"]", page.last().getMessage());
        assertEquals("", PrefsHelper.getPrefs(AppPrefs.class).getPushData());
    }

    @Test
    public void mGtPushGivesTheClientIdClearsNotificationsAndOpensSettings() throws Exception {
        String clientId = new JSONObject(run("MGtPush", "getBindInfo").last().getMessage()).getString("clientId");
        assertFalse(clientId.isEmpty());
        // The client id is the same across calls.
        assertEquals(clientId, new JSONObject(run("MGtPush", "getBindInfo").last().getMessage()).getString("clientId"));

        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        run("MGtPush", "clearPushBadgeNumber");
        // clearPushBadgeNumber cancels all shown notifications.
        assertEquals(0, shadowOf(manager).size());

        run("MGtPush", "autoStartManager");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void magicWindowSendsTheLinkTheAppWasOpenedWith() throws Exception {
        // Without a view intent on the host, registering sends nothing.
        assertEquals(0, run("MagicWindowPlugin", "registerCallback").count());

        host.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilecheckroom://open/room?id=3")));
        WebHost.Callback page = run("MagicWindowPlugin", "registerCallback");
        // The host's view intent data is sent as a string, and the callback stays open.
        assertEquals("mobilecheckroom://open/room?id=3", page.last().getStrMessage());
        assertTrue(page.last().getKeepCallback());
    }

    @Test
    public void cloudAssistantLaunchHandsItsUserToThePage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mobilecheckroom://yzs?userId=7&passMessage=%7B%22room%22%3A3%7D"));
        CloudAssistantActivity screen = Robolectric.buildActivity(CloudAssistantActivity.class, link).create().get();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The cloud assistant screen starts the launcher activity and finishes itself.
        assertTrue(screen.isFinishing());

        WebHost.Callback page = run("MCloudAssistant", "registerCloudAssistant");
        JSONObject result = new JSONObject(page.last().getMessage());
        // userId arrives as a string, and the URL-decoded passMessage is parsed into a JSON
        // object.
        assertEquals("7", result.getJSONObject("userInfo").getString("userId"));
        assertEquals(3, result.getJSONObject("passMessage").getInt("room"));
        // The launch flag is cleared once the page has taken the launch data.
        assertFalse(CloudAssistantActivity.isFromCloudAssistantLaunch);
    }

    @Test
    public void hotUpdateUnzipsTheDownloadIntoTheWebRootWithTheMetaTags() throws Exception {
        BackendServer server = new BackendServer();
        try {
            server.put("/web.zip", zip("index.html", "<html><head><title>new</title></head><body>v2</body></html>",
                    "js/app.js", "var v = 2;"));
            WebHost.Callback page = run("HotUpdatePlugin", "downloadWebContent", server.url("/web.zip"));
            // Waits until a result arrives that closes the callback.
            WebHost.waitFor(() -> page.last() != null && !page.last().getKeepCallback());
            // The last progress result, [1,"1.00"], comes just before the final [2].
            assertEquals("[1,\"1.00\"]", page.results.get(page.count() - 2).getMessage());
            assertEquals("[2]", page.last().getMessage());

            File www = new File(FileManager.getWwwDir(host));
            String index = new String(Files.readAllBytes(new File(www, "index.html").toPath()), StandardCharsets.UTF_8);
            // A build_env meta tag is added to index.html. The index text is the failure message,
            // so a mismatch shows the file.
            assertTrue(index, index.contains("<meta name=\"build_env\" content=\"release\">"));
            assertTrue(index.contains("v2"));
            assertTrue(new File(www, "js/app.js").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void hotUpdateAnswersABadUrlAndAFailedDownload() throws Exception {
        // A URL that is not http is refused with a text message.
        assertEquals("不合法的url地址", run("HotUpdatePlugin", "downloadWebContent", "ftp://x/web.zip").last().getStrMessage());

        BackendServer server = new BackendServer();
        try {
            WebHost.Callback page = run("HotUpdatePlugin", "downloadWebContent", server.url("/none.zip"));
            PluginResult error = page.await(1);
            assertEquals(PluginResult.Status.ERROR.ordinal(), error.getStatus());
            // The HTTP status of a failed download is the first element of the error array.
            assertEquals(404, new JSONArray(error.getMessage()).getInt(0));
        } finally {
            server.stop();
        }
    }

    /**
     * Arguments alternate between entry name and UTF-8 text, so an even count is expected.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
