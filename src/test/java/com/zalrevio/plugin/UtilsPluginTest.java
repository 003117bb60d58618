/*
 * Drives the MUtils plug-in through execute as the page would, then checks what Robolectric
 * records on the Android side: started activities, broadcasts, notifications, toasts, the
 * clipboard, window flags and files. setUp starts a fresh DaemonActivity through WebHost for every
 * test. The call and run helpers turn their arguments into a JSONArray and pass a recording
 * callback. Actions that need a permission are tried two ways: answered through the host's
 * onRequestPermissionsResult as a user would answer, or with the permission granted beforehand on
 * the application shadow. Content queries are answered by providers registered with the shadow
 * content resolver for one test.
 */
package com.zalrevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.plugin.utils.RealScreenSize;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.testing.WebHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** UtilsPlugin's actions, which the page reaches through MUtils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsPluginTest {

    /**
     * The host is started anew for each test; its plug-in manager holds the utils instance.
     */
    private DaemonActivity host;
    private CordovaPlugin utils;
    /**
     * The host's private files directory; every file the tests write or expect lies under it.
     */
    private File dir;

    @Before
    public void setUp() {
        // WebHost.start returns only after the page has loaded, so the plug-in lookup below finds
        // the registered instance.
        host = WebHost.start();
        utils = WebHost.plugin(host, "MUtils");
        dir = host.getFilesDir();
    }

    /**
     * Returns the callback without waiting, for actions that answer later or more than once.
     * execute must return true, or the test fails here. The varargs become the positional
     * JSONArray the page would pass, so call("checkPermission", 1) sends [1].
     */
    private WebHost.Callback call(String action, Object... args) throws Exception {
        WebHost.Callback callback = new WebHost.Callback();
        assertTrue(utils.execute(action, new JSONArray(args), callback));
        return callback;
    }

    /**
     * Waits for the first result only; actions whose answer comes later, or more than once, need
     * call and await(n).
     */
    private PluginResult run(String action, Object... args) throws Exception {
        return call(action, args).await(1);
    }

    /**
     * Granting on the application shadow makes later permission checks pass without any request
     * being shown.
     */
    private void grant(String... permissions) {
        shadowOf(host.getApplication()).grantPermissions(permissions);
    }

    /** Answers the permission request the host last passed to the system. */
    private void answerPermissions(int result) {
        // Throws a NullPointerException if the action under test made no request, so this must
        // follow the call that triggers one.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // Every requested permission gets the same answer, so two permissions answered with
        // PERMISSION_DENIED give [-1, -1].
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // This mirrors the system's callback; the asserts on refused and request show the answer
        // reaches the plug-in's pending callback.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A content provider that answers every query with the rows given; as the platform's since Android 11, it refuses a limit in the sort order. */
    private static void provide(String authority, final MatrixCursor rows) {
        // The same cursor instance answers every query, so a caller that reads it twice finds it
        // already moved.
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                // The check ignores case, so "date DESC LIMIT 1" throws too; a null sort order
                // passes.
                if (o != null && o.toLowerCase().contains("limit")) throw new IllegalArgumentException("Invalid token limit");
                return rows;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static File writeImage(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void screenshotAndScreenshotMonitor() throws Exception {
        // The requested 30 by 40 is smaller than the 300 by 400 view, so a decoded width of 30
        // shows the capture was scaled to the asked size.
        JSONObject size = new JSONObject().put("width", 30).put("height", 40);
        // Robolectric's WebView takes no frame from layout(): give it the size a screen would
        View web = WebHost.appView(host).getView();
        // mRight and mBottom are View's private edges; with mLeft and mTop still 0, the view
        // measures 300 by 400.
        for (String[] edge : new String[][]{{"mRight", "300"}, {"mBottom", "400"}}) {
            java.lang.reflect.Field field = View.class.getDeclaredField(edge[0]);
            field.setAccessible(true);
            field.setInt(web, Integer.parseInt(edge[1]));
        }
        // The action answers with the path it was given as its target.
        assertEquals(dir + "/shots/a.jpg", run("screenshot", dir + "/shots/a.jpg", size).getStrMessage());
        assertEquals(30, BitmapFactory.decodeFile(dir + "/shots/a.jpg").getWidth());

        // Granted before the monitor starts, so no permission request has to be answered on this
        // path.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The monitor's callback stays open; its first result comes only after the change
        // notification below.
        WebHost.Callback monitor = call("monitorScreenshot");
        RealScreenSize.init(host);
        // The image lies in a Screenshots folder with a Screenshot_ prefix. Its size is the screen
        // region filled by init, and the provider row carries the same size and a current
        // datetaken.
        File shot = writeImage(new File(dir, "Screenshots/Screenshot_1.png"), RealScreenSize.region.x, RealScreenSize.region.y);
        MatrixCursor rows = new MatrixCursor(new String[]{"_data", "datetaken", "width", "height"});
        rows.addRow(new Object[]{shot.getPath(), System.currentTimeMillis(), RealScreenSize.region.x, RealScreenSize.region.y});
        provide(MediaStore.AUTHORITY, rows);
        // Notifying a change on the external images URI is what the monitor reacts to; await(1)
        // below ends only once it reports, and waitFor gives up after 20 seconds.
        host.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        PluginResult found = monitor.await(1);
        assertEquals(shot.getPath(), found.getStrMessage());
        // With keepCallback set, the same page callback can receive later screenshots.
        assertTrue(found.getKeepCallback());
        assertEquals(PluginResult.Status.OK.ordinal(), run("removeMonitorScreenshot").getStatus());
    }

    @Test
    public void readsCallLogWhenAllowedAndTellsARefusal() throws Exception {
        // The columns carry CallLog.Calls names; the number and the duration of 65 are read back
        // below.
        MatrixCursor rows = new MatrixCursor(new String[]{"name", "number", "type", "date", "duration"});
        rows.addRow(new Object[]{"张工", "13800000000", CallLog.Calls.INCOMING_TYPE, 1000L, 65L});
        provide(CallLog.AUTHORITY, rows);

        // With no permission granted, the action asks the system, and its answer waits until
        // answerPermissions replies.
        WebHost.Callback refused = call("getCallLogInfo");
        answerPermissions(PackageManager.PERMISSION_DENIED);
        // A refusal arrives as the array [-2, message] in the result's message.
        assertEquals("[-2,\"用户拒绝授权\"]", refused.await(1).getMessage());

        grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        // The message is a JSON array of call objects; the single row is element 0.
        JSONObject call = new JSONArray(run("getCallLogInfo").getMessage()).getJSONObject(0);
        assertEquals("13800000000", call.getString("number"));
        assertEquals(65, call.getInt("duration"));
    }

    @Test
    public void checksPermissionsAndServices() throws Exception {
        // Granting CAMERA below turns this same call from false to true, so code 1 is checked
        // against CAMERA. The answer is the string "false".
        assertEquals("false", run("checkPermission", 1).getMessage());
        grant(Manifest.permission.CAMERA);
        assertEquals("true", run("checkPermission", 1).getMessage());
        // Code 7 is answered with ERROR status.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("checkPermission", 7).getStatus());

        // With openRequest set, a permission not yet held is requested rather than answered false
        // at once; answerPermissions grants it.
        WebHost.Callback request = call("checkPermission", 6, new JSONObject().put("openRequest", true));
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals("true", request.await(1).getMessage());

        // The action reports the enabled state set on the shadow of the default adapter.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("true", run("isBluetoothEnable").getMessage());
    }

    @Test
    public void cookiesCacheAndAppFacts() throws Exception {
        // The cookie actions run in order on the shared cookie store: enable, set, read back, then
        // clear.
        run("setCookiesEnabled", true);
        run("setCookie", "http://127.0.0.1/", "token=abc");
        assertEquals("token=abc", run("getCookie", "http://127.0.0.1/").getStrMessage());
        run("clearCookies");
        // After clearing, reading the same URL gives ERROR status, not an empty string.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("getCookie", "http://127.0.0.1/").getStatus());
        assertEquals(PluginResult.Status.OK.ordinal(), run("clearWebViewCache").getStatus());

        // These come from the build: the package name, the version name and a fixed text when no
        // channel is set.
        assertEquals("com.zalrevio.mobilecheckroom", run("getAppID").getStrMessage());
        assertEquals("1.0.0", run("getAppVersion").getStrMessage());
        assertEquals("未配置渠道", run("getChannel").getStrMessage());
        // Only positive dimensions are checked, because the emulated display size depends on
        // Robolectric's configuration.
        JSONObject screen = new JSONObject(run("getDeviceScreenResolution").getMessage());
        assertTrue(screen.getInt("width") > 0 && screen.getInt("height") > 0);

        run("toast", "已保存");
        // The toast appears only after the main looper is idled, so the shadow sees it only after
        // this line.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        run("saveTextToClipboard", "A-101");
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A-101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The window change is applied on the main looper, hence the idle before the check; mode 1
        // gives adjust-resize.
        utils.execute("setKeyboardModel", new JSONArray().put(1), new WebHost.Callback());
        shadowOf(Looper.getMainLooper()).idle();
        // Masking with SOFT_INPUT_MASK_ADJUST keeps only the adjust bits, so state bits in
        // softInputMode don't change the comparison.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                host.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
    }

    @Test
    public void opensOtherScreensAndFiles() throws Exception {
        // Each getNextStartedActivity takes one intent in order, so every action below must start
        // exactly one activity, or later checks read the wrong intent.
        ShadowActivity shadow = shadowOf(host);
        run("appScore");
        assertEquals("market://details?id=com.zalrevio.mobilecheckroom", shadow.getNextStartedActivity().getDataString());
        run("openUrlInBrowser", "http://127.0.0.1/help");
        assertEquals("http://127.0.0.1/help", shadow.getNextStartedActivity().getDataString());
        run("openPrefsSettings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
        run("openSinglePrefsSetting", Settings.ACTION_WIFI_SETTINGS);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.getNextStartedActivity().getAction());
        run("goHome");
        // Only the home category is checked, not the action.
        assertTrue(shadow.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A few bytes are enough, since only the launched intent is checked.
        Files.write(new File(dir, "report.pdf").toPath(), "%PDF".getBytes());
        run("openPdf", "file://" + dir + "/report.pdf");
        // The started intent wraps the viewer intent under EXTRA_INTENT, as a chooser does; the
        // type and data are read from the wrapped one.
        Intent pdf = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        assertEquals("content://com.zalrevio.mobilecheckroom.fileprovider/root" + dir + "/report.pdf", pdf.getDataString());
        Files.write(new File(dir, "app.apk").toPath(), "APK".getBytes());
        run("installApp", dir + "/app.apk");
        Intent install = shadow.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.zalrevio.mobilecheckroom.fileprovider/root" + dir + "/app.apk", install.getDataString());
        // A missing file gives code -1 and a message in the result.
        assertEquals("[-1,\"文件不存在\"]", run("installApp", dir + "/none.apk").getMessage());
    }

    @Test
    public void localNotificationsOpenTheWebHost() throws Exception {
        // The id 7 from the options becomes the NotificationManager id, which the lookup and the
        // removal below rely on.
        run("sendLocalNotification", new JSONObject().put("id", 7).put("title", "验房").put("body", "明天九点"));
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("明天九点", notification.extras.getString(Notification.EXTRA_TEXT));
        // The tap intent is resolved through the package manager, so the check holds whatever form
        // the intent names its component in.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DaemonActivity.class.getName(),
                host.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        run("removeLocalNotification", 7);
        assertNull(shadowOf(manager).getNotification(7));
    }

    @Test
    public void savesPicturesToTheAlbum() throws Exception {
        File local = writeImage(new File(dir, "pic.png"), 4, 4);
        run("savePicToAlbum", "file://" + local.getPath());
        // The application shadow keeps broadcasts in order: index 0 is this scan, index 1 the
        // video's below.
        Intent scan = shadowOf(host.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(local), scan.getData());

        // A local HTTP server serves the bytes put at a path, and url() builds the address the
        // plug-in downloads from.
        BackendServer server = new BackendServer();
        try {
            server.put("/media/clip.mp4", "MP4");
            // OK arrives only after the download finishes, since the saved file is read straight
            // afterwards with no further wait.
            assertEquals(PluginResult.Status.OK.ordinal(), run("saveVideoToPhotosAlbum", server.url("/media/clip.mp4")).getStatus());
            Uri saved = shadowOf(host.getApplication()).getBroadcastIntents().get(1).getData();
            // The second broadcast's URI points at the downloaded copy, whose content must equal
            // the served body.
            assertEquals("MP4", new String(Files.readAllBytes(new File(saved.getPath()).toPath())));
        } finally {
            // Stopped in finally, so a failed assert still shuts the server down.
            server.stop();
        }
    }

    @Test
    public void statusBarTextShowsAndClears() throws Exception {
        // progress is passed as a fraction; only the text and the visibility are checked here.
        run("setStatusBarText", new JSONObject().put("text", "上传中").put("progress", 0.5));
        // The test knows no id for the bar, so it is found by its text anywhere under the decor
        // view.
        TextView text = findText(host.getWindow().getDecorView(), "上传中");
        assertNotNull(text);
        // The text's direct parent is taken as the bar that the two actions show and hide.
        View bar = (View) text.getParent();
        assertEquals(View.VISIBLE, bar.getVisibility());
        run("clearStatusBarText");
        assertEquals(View.GONE, bar.getVisibility());
        // Options without text are refused with ERROR status.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("setStatusBarText", new JSONObject()).getStatus());
    }

    /**
     * A depth-first search that returns the first TextView whose text matches exactly, or null
     * when none does.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
