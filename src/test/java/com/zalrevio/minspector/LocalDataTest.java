/*
 * Drives the download, upload and debug-upload plug-ins through WebHost against a local
 * BackendServer. Each test checks the sequence of progress messages the page receives, the rows
 * left in the database named after tenant and user (t1 and u1 give t1_u1.db), and the files
 * written or sent. Messages are JSON arrays whose first element is a code. until reads them in
 * order up to a chosen final code, and jobsEnd checks that no bare finish code followed an error.
 * No two tests share a tenant code, so their databases never overlap.
 */
package com.zalrevio.minspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.testing.WebHost;
import com.zalrevio.util.StorageUtils;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The local-data plug-ins (download, upload, debug upload) as the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private DaemonActivity host;
    private BackendServer server;

    @Before
    public void start() throws Exception {
        // Storage must read as mounted before the images dir is asked for, or getImagesDirOnlyRead
        // throws NoSdcardException.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = WebHost.start();
        // Registers free blocks for the images dir so that getImagesDir's free-space check passes
        // in the simulated file system.
        ShadowStatFs.registerStats(StorageUtils.getImagesDirOnlyRead(host), 100000, 100000, 100000);
        server = new BackendServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private WebHost.Callback run(String feature, String action, Object... args) throws Exception {
        return WebHost.run(host, feature, action, args);
    }

    /** The codes the page got until (and with) the first of the given last codes. */
    private static List<String> until(WebHost.Callback page, String... last) {
        List<String> got = new ArrayList<>();
        // await(n) waits for the n-th result, so messages are read strictly in arrival order. The
        // loop ends only at a message that starts with one of the codes; matching is by prefix, so
        // "3" ends at "[3]" as well as at "[3,{...}]".
        for (int n = 1; ; n++) {
            String message = page.await(n).getMessage();
            got.add(message);
            for (String code : last) {
                if (message.startsWith("[" + code)) {
                    return got;
                }
            }
        }
    }

    /**
     * Flattens a query result to text, joining columns with ',' and closing each row with ';'. Two
     * rows read "r1,101;r2,102;", and a null column appears as "null".
     */
    private String rows(String db, String sql) {
        Cursor c = DbTools.getInstance(host.getApplicationContext(), db).getDatabase().rawQuery(sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
            }
        }
        c.close();
        return sb.toString();
    }

    /**
     * A problem_images row as JSON, always with problem q1 and building b1, which the download
     * rule's condition selects.
     */
    private static String image(String id, String url) {
        return "{\"id\":\"" + id + "\",\"problem_id\":\"q1\",\"img_url\":\"" + url + "\",\"batch_building_id\":\"b1\"}";
    }

    private JSONObject download(String tenant, String url) throws Exception {
        return new JSONObject().put("url", url)
                .put("options", new JSONObject().put("tenantCode", tenant).put("userCode", "u1"));
    }

    @Test
    public void downloadDataWritesTheRowsFetchesTheImagesAndFillsTheirPaths() throws Exception {
        server.put("/img/a.jpg", "AAA");
        server.put("/img/b.jpg", "BBBB");
        // The answer inserts three image rows, of which p1 and p3 share a.jpg. It writes two rooms
        // and renames r2, asks for building b1's images to be fetched into img_localpath, and
        // deletes r1 with exec_time after_all.
        server.put("/data", "{\"result\":["
                + "{\"operation\":\"insert\",\"table\":\"problem_images\",\"rows\":[" + image("p1", server.url("/img/a.jpg"))
                + "," + image("p2", server.url("/img/b.jpg")) + "," + image("p3", server.url("/img/a.jpg")) + "]},"
                + "{\"operation\":\"replace_insert\",\"table\":\"batch_room\",\"rows\":[{\"id\":\"r1\",\"room_no\":\"101\"},"
                + "{\"id\":\"r2\",\"room_no\":\"102\"}]},"
                + "{\"operation\":\"update\",\"table\":\"batch_room\",\"set\":{\"room_no\":\"201\"},\"condition\":\"id='r2'\"},"
                + "{\"operation\":\"download\",\"rules\":[{\"table_name\":\"problem_images\","
                + "\"column_relation\":{\"img_url\":\"img_localpath\"},\"condition\":\"batch_building_id='b1'\"}]},"
                + "{\"operation\":\"delete\",\"exec_time\":\"after_all\",\"table\":\"batch_room\",\"condition\":\"id='r1'\"}]}");

        WebHost.Callback page = run("MIDataDownloader", "downloadData", download("t1", server.url("/data")));

        // Only two images are counted in [5,done,total] because the shared URL is fetched once,
        // yet all three rows get a path below.
        assertEquals("[[1], [2], [4], [5,1,2], [5,2,2], [6], [8]]", until(page, "8", "3", "7").toString());
        String[] images = rows("t1_u1.db", "select id,img_localpath from problem_images order by id").split(";");
        assertTrue(images[0].endsWith("/a.jpg") && images[1].endsWith("/b.jpg") && images[2].endsWith("/a.jpg"));
        // images[1] is "p2,<path>", so its second field is the file that must hold b.jpg's body.
        assertEquals("BBBB", new String(Files.readAllBytes(new File(images[1].split(",")[1]).toPath())));
        // r1 has been deleted, and r2 carries the updated room number.
        assertEquals("r2,201;", rows("t1_u1.db", "select id,room_no from batch_room"));
    }

    @Test
    public void downloadDataReportsABadAnswerAsDataError() throws Exception {
        // An answer without a result list is passed back whole as the second element of code 3.
        server.put("/denied", "{\"errcode\":\"401\",\"errmsg\":\"no right\"}");
        WebHost.Callback page = run("MIDataDownloader", "downloadData", download("t2", server.url("/denied")));
        assertEquals("[[1], [3,{\"errcode\":\"401\",\"errmsg\":\"no right\"}]]", until(page, "3").toString());

        // An unknown path on the server yields a message naming the requested URL.
        page = run("MIDataDownloader", "downloadData", download("t2", server.url("/missing")));
        assertEquals("请求url错误:" + server.url("/missing"), new JSONArray(until(page, "3").get(1)).getString(1));

        // A string that is no URL at all gives an errcode of -1.
        page = run("MIDataDownloader", "downloadData", download("t2", "not a url"));
        assertTrue(until(page, "3").get(1).startsWith("[3,{\"errcode\":-1"));
    }

    @Test
    public void anOldDatabaseThatCannotBeCopiedIsKept() throws Exception {
        // A database of the same name already sits in the external files dir, and a directory
        // occupying the target name in the database dir makes the copy fail.
        File old = new File(host.getExternalFilesDir(""), "t9_u1.db");
        Files.write(old.toPath(), "old data".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(StorageUtils.getDatabaseDir(host), "t9_u1.db").mkdirs()); // the copy cannot be written
        server.put("/none", "{\"result\":[]}");

        WebHost.Callback page = run("MIDataDownloader", "downloadData", download("t9", server.url("/none")));
        // The second message is already the code-3 stop, and the old file's bytes must be
        // unchanged.
        assertEquals(2, until(page, "3").size());
        assertEquals("old data", new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadDataSkipsAnImageThat404sButStopsAtOneThatCannotBeFetched() throws Exception {
        server.put("/img/a.jpg", "AAA");
        String rule = "{\"operation\":\"download\",\"rules\":[{\"table_name\":\"problem_images\","
                + "\"column_relation\":{\"img_url\":\"img_localpath\"},\"condition\":\"\"}]}";
        server.put("/data404", "{\"result\":[{\"operation\":\"insert\",\"table\":\"problem_images\",\"rows\":["
                + image("p1", server.url("/img/a.jpg")) + "," + image("p2", server.url("/img/gone.jpg")) + "]}," + rule + "]}");
        WebHost.Callback page = run("MIDataDownloader", "downloadData", download("t3", server.url("/data404")));
        // The 404 for gone.jpg still counts as one of the two images done, and the job ends with
        // code 8.
        assertEquals("[[1], [2], [4], [5,1,2], [5,2,2], [6], [8]]", until(page, "8", "7").toString());
        // p2's path stays null because nothing was stored for it.
        assertEquals("p2,null;", rows("t3_u1.db", "select id,img_localpath from problem_images where id='p2'"));

        // More images than run at once, none of which can be fetched: one failure ends the job.
        String dead = deadServer();
        StringBuilder unreachable = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Seven rows, u0 to u6, each point at a different file on the dead server.
            unreachable.append(i == 0 ? "" : ",").append(image("u" + i, dead + "/" + i + ".jpg"));
        }
        server.put("/dataDown", "{\"result\":[{\"operation\":\"insert\",\"table\":\"problem_images\",\"rows\":["
                + unreachable + "]}," + rule + "]}");
        page = run("MIDataDownloader", "downloadData", download("t4", server.url("/dataDown")));
        // Whichever stop code comes first must carry an unreachable image URL as its second
        // element, and jobsEnd then checks that no finish followed.
        List<String> got = until(page, "7", "6", "8");
        assertTrue(got.toString(), new JSONArray(got.get(got.size() - 1)).getString(1).startsWith(dead));
        jobsEnd(page);
    }

    /** A server that takes each request and, a while later, hangs up without an answer. */
    private static String deadServer() throws Exception {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local to the test.
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    // Each connection is closed after 300 ms on its own thread without a byte
                    // sent, so the client gets no response. The accept loop goes on, so several
                    // requests can hang at once.
                    final Socket client = socket.accept();
                    new Thread(() -> {
                        try {
                            Thread.sleep(300);
                            client.close();
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so that the endless accept loop cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** The plug-ins' threads all come to an end, and the page got no finish after an error. */
    private void jobsEnd(WebHost.Callback page) {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) WebHost.plugin(host, "MIDataDownloader").cordova.getThreadPool();
        // Waits until the Cordova thread pool has no running task, so that the plug-in's work has
        // stopped before the results are inspected.
        WebHost.waitFor(() -> pool.getActiveCount() == 0);
        for (PluginResult result : new ArrayList<>(page.results)) {
            // A bare [3], [6] or [8] is a finish message, and none may follow the error.
            assertFalse(result.getMessage(), result.getMessage().matches("\\[[368]\\]"));
        }
    }

    private void localImages(String db, String... ids) throws Exception {
        String dir = StorageUtils.getImagesDirOnlyRead(host);
        for (String id : ids) {
            // Each file holds its row's id as text, so uploaded bytes and renamed files can be
            // matched back to their row.
            File file = new File(dir, id + ".jpg");
            Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
            DbTools.getInstance(host.getApplicationContext(), db).getDatabase().execSQL("insert into problem_images"
                    + "(id,img_localpath,img_url,batch_building_id) values('" + id + "','" + file + "','','b1')");
        }
    }

    /**
     * The rule maps img_localpath to img_url, the reverse of the download rule, and the condition
     * may be empty.
     */
    private JSONObject upload(String tenant, String url, String condition) throws Exception {
        return new JSONObject().put("imageUploadUrl", url)
                .put("options", new JSONObject().put("tenantCode", tenant).put("userCode", "u1"))
                .put("rules", new JSONArray().put(new JSONObject().put("table_name", "problem_images")
                        .put("column_relation", new JSONObject().put("img_localpath", "img_url")).put("condition", condition)));
    }

    @Test
    public void uploadDataSendsEachNewImageAndStoresItsUrlAndPath() throws Exception {
        localImages("t5_u1.db", "p1", "p2", "p3");
        // p3 already has an img_url, so only p1 and p2 are sent: [2,1,2] and [2,2,2] count two of
        // two.
        DbTools.getInstance(host.getApplicationContext(), "t5_u1.db").getDatabase()
                .execSQL("update problem_images set img_url='sent' where id='p3'");

        WebHost.Callback page = run("MIDataUploader", "uploadData", upload("t5", server.url("/upload"), "batch_building_id='b1'"));

        assertEquals("[[1], [2,1,2], [2,2,2], [3]]", until(page, "3", "4").toString());
        assertEquals(2, server.uploads().size());
        for (String row : rows("t5_u1.db", "select id,img_url,img_localpath from problem_images where id<>'p3'").split(";")) {
            String[] col = row.split(",");
            // The stored URL is the server's address for an /uploads/ path. The uploaded bytes and
            // the local file both still hold the row's id, and the local path now ends with the
            // uploaded file's name.
            String path = col[1].substring(col[1].indexOf("/uploads/"));
            assertEquals(server.url(path), col[1]);
            assertEquals(col[0], new String(server.get(path), StandardCharsets.UTF_8));
            assertEquals(col[0], new String(Files.readAllBytes(new File(col[2]).toPath()), StandardCharsets.UTF_8));
            assertTrue(col[2].endsWith(path.substring("/uploads".length())));
        }
    }

    @Test
    public void uploadDataTakesAnEmptyConditionAndStopsAtAFailedRequest() throws Exception {
        localImages("t6_u1.db", "p1");
        WebHost.Callback page = run("MIDataUploader", "uploadData", upload("t6", server.url("/upload"), ""));
        // An empty condition selects every row, and with one image the count is [2,1,1].
        assertEquals("[[1], [2,1,1], [3]]", until(page, "3", "4").toString());

        localImages("t7_u1.db", "p1", "p2", "p3", "p4", "p5", "p6", "p7");
        page = run("MIDataUploader", "uploadData", upload("t7", deadServer() + "/upload", "1=1"));
        // The message right after [1] is already failure code 4, with a second element.
        assertTrue(until(page, "3", "4").get(1).startsWith("[4,"));
        jobsEnd(page);
    }

    @Test
    public void uploadDebugDataPostsTheZippedDatabaseAndLocalStorageAndAnswers() throws Exception {
        DbTools.getInstance(host.getApplicationContext(), "t8_u1.db");
        // The third argument must come back as the localStorage object inside the zipped JSON.
        WebHost.Callback page = run("OssUploadPlugin", "uploadDebugData", new JSONObject().put("tenantCode", "t8").put("userCode", "u1"),
                server.url("/debug"), new JSONObject().put("token", "abc"));

        assertEquals(PluginResult.Status.OK.ordinal(), page.await(1).getStatus());
        // The form field filename starts with tenant, user and platform, here t8_u1_android_.
        assertTrue(server.fields().get("filename").startsWith("t8_u1_android_"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.get(server.uploads().get(0))));
        List<String> names = new ArrayList<>();
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            names.add(entry.getName());
            if (entry.getName().endsWith(".json")) {
                JSONObject json = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8));
                assertEquals("abc", json.getJSONObject("localStorage").getString("token"));
                assertTrue(json.has("cacheImageList"));
            }
        }
        // The archive holds exactly the JSON first and the database second, both named after
        // tenant and user.
        assertEquals("[t8_u1.json, t8_u1.db]", names.toString());
    }

    private static byte[] readAll(ZipInputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // ZipInputStream.read returns -1 at the end of the current entry, so this reads a single
        // entry.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
