package com.zalrevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.testing.WebHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MFileManagerTest {

    private CordovaPlugin files;
    private File dir;

    @Before
    public void setUp() {
        DaemonActivity host = WebHost.start();
        files = WebHost.plugin(host, "MFileManager");
        dir = new File(host.getFilesDir(), "work");
    }

    /**
     * Wraps the varargs in a JSONArray, requires execute to report the action as handled, and
     * waits for one result.
     */
    private PluginResult run(String action, Object... args) throws Exception {
        WebHost.Callback callback = new WebHost.Callback();
        assertTrue(files.execute(action, new JSONArray(args), callback));
        return callback.await(1);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void createsReadsCopiesListsAndDeletesFiles() throws Exception {
        String url = "file://" + dir.getPath();
        assertEquals(PluginResult.Status.OK.ordinal(), run("mkdirs", url).getStatus());
        assertEquals("false", run("exists", url + "/a.txt").getMessage());
        // createFile writes its optional text argument. Without it, as for empty.txt below, the
        // file is created with length 0.
        run("createFile", url + "/a.txt", "hello");
        run("appendContent", dir + "/a.txt", " world");
        assertEquals("hello world", run("readFile", url + "/a.txt").getStrMessage());
        assertEquals("true", run("exists", url + "/a.txt").getMessage());
        // type answers 1 for a file and 0 for a directory.
        assertEquals("1", run("type", dir + "/a.txt").getMessage());
        assertEquals("0", run("type", url).getMessage());
        // 11 is the byte count of "hello world": 5 from the created text plus 6 from the append.
        assertEquals("11", run("getLength", dir + "/a.txt").getStrMessage());
        byte[] md5 = MessageDigest.getInstance("MD5").digest("hello world".getBytes(StandardCharsets.UTF_8));
        // The md5 action answers the Base64 form of the digest without line breaks, not hex.
        assertEquals(Base64.encodeToString(md5, Base64.NO_WRAP), run("md5", dir + "/a.txt").getStrMessage());

        // With the third argument true, copyFile moves the file, creating the missing sub
        // directory on the way. The source is then gone.
        run("copyFile", dir + "/a.txt", dir + "/sub/b.txt", true);
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals("hello world", read(new File(dir, "sub/b.txt")));
        run("createFile", dir + "/empty.txt");
        assertEquals(0, new File(dir, "empty.txt").length());

        JSONArray list = new JSONArray(run("contentsOfDirectory", url).getMessage());
        // Only sub and empty.txt remain. A directory's length is expected to be the size of its
        // contents, so sub reports the 11 bytes of b.txt.
        assertEquals(2, list.length());
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            assertEquals(item.getString("name").equals("sub"), item.getBoolean("isDirectory"));
            assertEquals(item.getString("name").equals("sub") ? 11 : 0, item.getLong("length"));
        }

        // deleteFile on a directory removes it together with everything inside it.
        run("deleteFile", url);
        assertFalse(dir.exists());
    }

    @Test
    public void zipsAndUnzipsWithProgress() throws Exception {
        new File(dir, "in/docs").mkdirs();
        Files.write(new File(dir, "in/docs/a.txt").toPath(), "A".getBytes());
        Files.write(new File(dir, "b.txt").toPath(), "B".getBytes());
        // A directory source is stored under its own name with its subtree. So "in" and a plain
        // file in either path form both unpack at the top of the destination.
        run("zipFile", dir + "/out.zip", new JSONArray().put(dir + "/in").put("file://" + dir + "/b.txt"));

        WebHost.Callback callback = new WebHost.Callback();
        files.execute("unZipFile", new JSONArray().put(dir + "/out.zip").put(dir + "/dest"), callback);
        // Unzip progress arrives on one callback: [1] first, [2,100] just before the end, then [3]
        // with keepCallback false, which closes the stream.
        PluginResult last = callback.await(callback.count());
        assertEquals("[1]", callback.results.get(0).getMessage());
        assertEquals("[2,100]", callback.results.get(callback.count() - 2).getMessage());
        assertEquals("[3]", last.getMessage());
        assertFalse(last.getKeepCallback());
        assertEquals("A", read(new File(dir, "dest/in/docs/a.txt")));
        assertEquals("B", read(new File(dir, "dest/b.txt")));
    }

    @Test
    public void packsAndUnpacks7z() throws Exception {
        new File(dir, "in/docs").mkdirs();
        Files.write(new File(dir, "in/docs/a.txt").toPath(), "AAAA".getBytes());
        run("lzmaFile", dir + "/out.7z", new JSONArray().put(dir + "/in"));
        // The 7z round trip keeps the directory layout the same way the zip round trip does.
        assertEquals(PluginResult.Status.OK.ordinal(), run("unLzmaFile", dir + "/out.7z", dir + "/dest").getStatus());
        assertEquals("AAAA", read(new File(dir, "dest/in/docs/a.txt")));
    }

    @Test
    public void badPathsAndArchivesAnswerErrors() throws Exception {
        dir.mkdirs();
        // A path that does not exist is answered with ERROR and errcode -1.
        PluginResult missing = run("type", dir + "/none");
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.getStatus());
        assertEquals("{\"errcode\":-1,\"errmsg\":\"文件不存在\"}", missing.getMessage());
        // A relative path is refused before any file is written.
        assertEquals("path路径不合法", new JSONObject(run("createFile", "a.txt", "x").getMessage()).getString("errmsg"));

        try (FileOutputStream out = new FileOutputStream(new File(dir, "bad.zip"))) {
            out.write("not a zip".getBytes());
        }
        PluginResult badZip = run("unZipFile", dir + "/bad.zip", dir + "/dest");
        assertEquals(PluginResult.Status.ERROR.ordinal(), badZip.getStatus());
        PluginResult bad7z = run("unLzmaFile", dir + "/bad.zip", dir + "/dest");
        // A file that is not a 7z archive gives an errmsg with a fixed prefix, followed by detail
        // that the test does not check.
        assertTrue(new JSONObject(bad7z.getMessage()).getString("errmsg").startsWith("解压失败"));
    }
}
