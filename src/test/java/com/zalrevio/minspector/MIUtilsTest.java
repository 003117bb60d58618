/*
 * Exercises the "MIUtils" Cordova plugin inside a Robolectric-run web host, calling its actions as
 * the page would and checking the results, files, started screens and uploads they produce. Each
 * test gets a fresh BackendServer, host activity and plugin from setUp, and tearDown stops the
 * server. exec packs its varargs into a JSON array, runs the action against a new callback and
 * returns that callback, so a test reads results with last() or await(). Files are placed in or
 * read from the image and database directories StorageUtils reports for the host, which is how
 * cached avatars, deleted images and reset databases are observed.
 */
package com.zalrevio.minspector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.GuideActivity;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.testing.MediaStoreProvider;
import com.zalrevio.testing.WebHost;
import com.zalrevio.util.MProgressDialog;
import com.zalrevio.util.StorageUtils;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MIUtilsTest {

    /**
     * User JSON passed to the actions; its tenantCode and userCode appear joined as "t1_u1" in the
     * cached avatar and database file names the tests expect.
     */
    private static final String USER = "{\"tenantCode\":\"t1\",\"userCode\":\"u1\"}";

    private BackendServer server;
    private DaemonActivity host;
    private CordovaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // External storage must read as mounted before the host starts, since the image and
        // database directories used below are resolved against it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new BackendServer();
        host = WebHost.start();
        plugin = WebHost.plugin(host, "MIUtils");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every action must report that it handled the call, because execute has to return true;
     * results arrive later on the returned callback, which is why some tests wait with await
     * instead of reading last().
     */
    private WebHost.Callback exec(String action, Object... args) throws Exception {
        WebHost.Callback callback = new WebHost.Callback();
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        assertTrue(plugin.execute(action, array, callback));
        return callback;
    }

    /**
     * The status is compared by ordinal because PluginResult exposes it as an int.
     */
    private static void assertOk(String expected, PluginResult result) {
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals(expected, result.getStrMessage());
    }

    private File imagesDir() throws Exception {
        return new File(StorageUtils.getImagesDirOnlyRead(host));
    }

    @Test
    public void avatarIsDownloadedOnceThenServedFromTheCache() throws Exception {
        // The first call must fetch these bytes and store them as "t1_u1.png" in the image
        // directory.
        server.put("/avatars/u1.png", new byte[] {1, 2, 3});
        String url = server.url("/avatars/u1.png");
        File cached = new File(imagesDir(), "t1_u1.png");

        assertOk(cached.getAbsolutePath(), exec("getAvatar", url, USER).await(1));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cached.toPath()));

        // Changing the served bytes and then cutting the network shows that the next two calls are
        // answered from the cache: the file still holds 1, 2, 3, not 9.
        server.put("/avatars/u1.png", new byte[] {9});
        assertOk(cached.getAbsolutePath(), exec("getAvatar", url, USER).last());
        // A null active network info makes the device report no connection.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertOk(cached.getAbsolutePath(), exec("getAvatar", url, USER).last());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void avatarAnswersItsOwnCallerWhenThePageAsksSomethingElseMeanwhile() throws Exception {
        server.put("/avatars/u2.png", new byte[] {4});
        // getAvatar answers asynchronously, and getAppVersion is sent while that download is still
        // pending.
        WebHost.Callback avatar = exec("getAvatar", server.url("/avatars/u2.png"), "{\"tenantCode\":\"t1\",\"userCode\":\"u2\"}");
        WebHost.Callback version = exec("getAppVersion");

        assertOk(new File(imagesDir(), "t1_u2.png").getAbsolutePath(), avatar.await(1));
        // The version callback got exactly one result, so the avatar path was not delivered to it
        // as well.
        assertEquals(1, version.count());
    }

    @Test
    public void pageQuestionsAreAnsweredAndScreensOpened() throws Exception {
        assertOk("1.0.0", exec("getAppVersion").last());
        assertOk("file://", exec("getImagesLibPath").last());
        File image = new File(imagesDir(), "a.jpg");
        assertTrue(image.createNewFile());
        // imageExist answers with "1" or "0" as the message rather than through the status; the
        // same path with an extra "x" does not exist.
        assertEquals("1", exec("imageExist", image.getPath()).last().getMessage());
        assertEquals("0", exec("imageExist", image.getPath() + "x").last().getMessage());
        // A file Uri is turned back into the plain path.
        assertOk(image.getPath(), exec("getImagePath", Uri.fromFile(image).toString()).last());

        exec("openUrlInBrowser", "http://127.0.0.1/help.html");
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/help.html", browser.getDataString());

        exec("openWelcomeView");
        Intent guide = shadowOf(host).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("web", guide.getStringExtra("type"));
        // Opened from the page, the guide gets type "web" and an empty appVersion.
        assertEquals("", guide.getStringExtra("appVersion"));
    }

    /**
     * Popup buttons live in their own window, so every window's root view is searched and the
     * first view with the id is clicked; the test fails when no window has it.
     */
    private static void click(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View button = root.findViewById(id);
            if (button != null) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no popup button " + id);
    }


    @Test
    public void changeAvatarTakesAPhotoCropsAndUploadsIt() throws Exception {
        // The camera flow needs a content provider registered under the MediaStore authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        WebHost.Callback page = exec("changeAvatar", server.url("/upload"), server.url("/user/avatar"), USER);
        // The first result keeps the callback open so the final uploaded URL can still reach the
        // page.
        assertTrue(page.last().getKeepCallback());
        click(R.id.head_btn_camera);

        IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo file is whatever path the plugin put in EXTRA_OUTPUT; writing bytes there
        // before the result is delivered gives the plugin a photo to crop and upload.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[] {7, 7});
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // After the photo comes back the plugin starts a crop, and only when that returns does it
        // upload.
        IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, null);

        PluginResult answer = page.await(2);
        // The answer is the server URL of the first uploaded file; the same URL must also appear
        // as "original" in the JSON posted to /user/avatar.
        String original = server.url(server.uploads().get(0));
        assertOk(original, answer);
        assertArrayEquals(new byte[] {7, 7}, server.get(server.uploads().get(0)));
        assertEquals(original, new JSONObject(new String(server.get("/user/avatar"), StandardCharsets.UTF_8))
                .getString("original"));
    }

    @Test
    public void changeAvatarUploadsAPickedPhoto() throws Exception {
        File picked = new File(imagesDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[] {5});
        WebHost.Callback page = exec("changeAvatar", server.url("/upload"), server.url("/user/avatar"), USER);
        click(R.id.head_btn_photo);

        IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The album result carries the picked file's Uri as its data, and that file's bytes are
        // what gets uploaded.
        shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals(PluginResult.Status.OK.ordinal(), page.await(2).getStatus());
        assertArrayEquals(new byte[] {5}, server.get(server.uploads().get(0)));
    }

    @Test
    public void databasesAreListedAndAUsersDataReset() throws Exception {
        File dbDir = new File(StorageUtils.getDatabaseDir(host));
        File db = new File(dbDir, "t1_u1.db");
        assertTrue(db.createNewFile());
        // A non-.db file beside the database shows the listing keeps only .db names.
        assertTrue(new File(dbDir, "notes.txt").createNewFile());

        assertOk("[\"t1_u1.db\"]", exec("getDBFileNames").last());
        // resetData for tenant t1 and user u1 removes that user's database file.
        assertEquals(PluginResult.Status.OK.ordinal(), exec("resetData", USER).last().getStatus());
        assertFalse(db.exists());
    }

    @Test
    public void deleteImagesRemovesLocalFilesAndDownloadedCopies() throws Exception {
        File downloaded = new File(imagesDir(), "d1.jpg");
        File local = new File(imagesDir(), "l1.jpg");
        assertTrue(downloaded.createNewFile() && local.createNewFile());
        // One entry is a remote URL whose file name matches a downloaded copy in the image
        // directory, the other a local path; both files must be removed.
        String urls = new JSONArray().put("http://127.0.0.1/img/d1.jpg").put(local.getPath()).toString();

        assertEquals(PluginResult.Status.OK.ordinal(), exec("deleteImages", urls).last().getStatus());
        assertFalse(downloaded.exists());
        assertFalse(local.exists());
        // An empty list is answered with ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), exec("deleteImages", "[]").last().getStatus());
    }

    @Test
    public void uploadDebugDataPostsWithTheProgressDialogShown() throws Exception {
        // A database file exists so the debug upload has something to send; exactly one upload is
        // expected.
        assertTrue(new File(StorageUtils.getDatabaseDir(host), "t1_u1.db").createNewFile());
        WebHost.Callback page = exec("uploadDebugData", new JSONObject(USER), server.url("/debug"),
                new JSONObject().put("token", "abc"));

        assertEquals(PluginResult.Status.OK.ordinal(), page.await(1).getStatus());
        assertEquals(1, server.uploads().size());
        // The progress dialog is only checked after the OK result: the latest dialog must be an
        // MProgressDialog and must stop showing.
        WebHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MProgressDialog);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        WebHost.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void problemFiltersAreCachedPerTenantUserAndRoom() throws Exception {
        JSONObject filters = new JSONObject().put("status", "open");
        // Filters are stored under the room together with the user's tenant and user codes.
        exec("updateCachedProblemFilters", "room1", filters, new JSONObject(USER));

        assertEquals(filters.toString(), exec("getCachedProblemFilters", "room1", new JSONObject(USER)).last().getMessage());
        // A room without stored filters answers an empty string, and deleteCachedProblemFilters
        // clears every stored entry.
        assertOk("", exec("getCachedProblemFilters", "room2", new JSONObject(USER)).last());
        exec("deleteCachedProblemFilters");
        assertOk("", exec("getCachedProblemFilters", "room1", new JSONObject(USER)).last());
    }
}
