/*
 * Exercises the MUtils Cordova plugin through a WebHost-started activity. It covers file
 * encryption, RSA and HMAC, image conversion and rotation, storage and device info, battery level,
 * ping, IP location and step counting. Robolectric shadows supply the system state the plugin
 * reads: stat-fs numbers, memory info, sensors, notifications and broadcasts. Most actions answer
 * once. getBatteryLevel keeps its callback open and answers on each battery broadcast, until a
 * newer call replaces its receiver or the host's destroy removes it.
 */
package com.zalrevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.testing.WebHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MUtilsTest {

    private DaemonActivity host;
    private CordovaPlugin utils;
    private File dir;

    @Before
    public void setUp() {
        host = WebHost.start();
        utils = WebHost.plugin(host, "MUtils");
        dir = host.getFilesDir();
    }

    /**
     * Same pattern as the other plugin tests: the action must be handled, and exactly one result
     * is awaited.
     */
    private PluginResult run(String action, Object... args) throws Exception {
        WebHost.Callback callback = new WebHost.Callback();
        assertTrue(utils.execute(action, new JSONArray(args), callback));
        return callback.await(1);
    }

    /**
     * getStatus returns an int, so statuses are compared by enum ordinal.
     */
    private static int ok() {
        return PluginResult.Status.OK.ordinal();
    }

    @Test
    public void encryptsAndDecryptsFiles() throws Exception {
        File plain = new File(dir, "plain.txt");
        Files.write(plain.toPath(), "secret text".getBytes());
        assertEquals(ok(), run("encryptFile", plain.getPath(), dir + "/enc/plain.bin").getStatus());
        byte[] encrypted = Files.readAllBytes(new File(dir, "enc/plain.bin").toPath());
        // ISO-8859-1 maps every byte to one char, so decoding the ciphertext cannot fail before
        // the search for the plaintext.
        assertFalse(new String(encrypted, "ISO-8859-1").contains("secret"));
        assertEquals(ok(), run("decryptFile", "file://" + dir + "/enc/plain.bin", dir + "/out.txt").getStatus());
        assertEquals("secret text", new String(Files.readAllBytes(new File(dir, "out.txt").toPath())));

        PluginResult missing = run("encryptFile", dir + "/none.txt", dir + "/x.bin");
        // A missing source file gives an error JSON with no output written.
        assertEquals("文件不存在", new JSONObject(missing.getMessage()).getString("errmsg"));
    }

    @Test
    public void rsaRoundTripAndHmac() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The public key is passed as PEM with MIME Base64 lines. The private key is passed as
        // plain Base64 of its PKCS#8 encoding.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(pair.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----";
        // Non-ASCII text checks that the round trip keeps the characters intact. The ciphertext
        // string is passed back unchanged.
        String encrypted = run("encryptStringWithRSA", pem, "房间 A-101").getStrMessage();
        String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        assertEquals("房间 A-101", run("decryptStringWithRSA", privateKey, encrypted).getStrMessage());

        // RFC 4231, test case 2
        assertEquals("5BDCC146BF60754E6A042426089575C75A003F089D2739839DEC58B964EC3843",
                run("digestStringWithHMACSha256", "Jefe", "what do ya want for nothing?").getStrMessage());
    }

    @Test
    public void unknownActionsAndThrowingActions() throws Exception {
        // An unknown action makes execute return false, and no result is sent.
        assertFalse(utils.execute("noSuchAction", new JSONArray(), new WebHost.Callback()));
        // An undecodable key makes the action throw. The plugin turns that into an ERROR result
        // with errcode -1 instead of propagating it.
        PluginResult bad = run("decryptStringWithRSA", "bm90IGEga2V5", "AAAA");
        assertEquals(PluginResult.Status.ERROR.ordinal(), bad.getStatus());
        assertEquals(-1, new JSONObject(bad.getMessage()).getInt("errcode"));
    }

    @Test
    public void listsFilesAndConvertsAndRotatesImages() throws Exception {
        new File(dir, "list/sub").mkdirs();
        Files.write(new File(dir, "list/a.txt").toPath(), "abc".getBytes());
        JSONArray list = new JSONArray(run("getFileList", "file://" + dir + "/list").getMessage());
        // The listing holds both the sub directory and a.txt.
        assertEquals(2, list.length());

        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.DEFAULT);
        run("imageWithBase64String", base64, dir + "/img/a.png");
        // imageWithBase64String writes the decoded bytes exactly and creates the img directory.
        assertTrue(Arrays.equals(png.toByteArray(), Files.readAllBytes(new File(dir, "img/a.png").toPath())));
        String jpeg = run("imageToBase64String", dir + "/img/a.png").getStrMessage();
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] jpegBytes = android.util.Base64.decode(jpeg, android.util.Base64.DEFAULT);
        // Decoding the returned Base64 and getting width 20 shows it still holds the same 20x10
        // image.
        assertEquals(20, BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length, options).getWidth());

        // The rotation is a quarter turn, so the 20x10 source becomes 10x20.
        run("roateImg", dir + "/img/a.png", dir + "/img/rotated/b.jpg");
        Bitmap rotated = BitmapFactory.decodeFile(dir + "/img/rotated/b.jpg");
        assertEquals(10, rotated.getWidth());
        assertEquals(20, rotated.getHeight());
        // Robolectric normally decodes any bytes. Turning that off makes the text file
        // undecodable, so the first call fails. The second call fails because its target's parent
        // is a file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("roateImg", dir + "/list/a.txt", dir + "/img/c.jpg").getStatus());
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("roateImg", dir + "/img/a.png", dir + "/list/a.txt/c.jpg").getStatus());
    }

    @Test
    public void storageDeviceAndBattery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 total, 50 free and 40 available blocks are registered. freeSize expects the
        // available count, and 4096 is the block size these expectations assume.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 40);
        JSONObject storage = new JSONObject(run("getStorageSize").getMessage());
        assertEquals(100L * 4096, storage.getLong("totalSize"));
        assertEquals(40L * 4096, storage.getLong("freeSize"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 gives 300 MiB available and 2048 MiB total.
        memory.availMem = 300L << 20;
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        JSONObject device = new JSONObject(run("getDeviceInfo").getMessage());
        assertEquals(100L * 4096, device.getLong("totalStorageSize"));
        assertEquals(300L << 20, device.getLong("availableMemorySize"));
        assertFalse(device.getString("cpuType").isEmpty());

        WebHost.Callback battery = new WebHost.Callback();
        utils.execute("getBatteryLevel", new JSONArray(), battery);
        host.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        // The level comes from the broadcast's "level" extra, and the result keeps the callback
        // open.
        assertEquals("57", battery.await(1).getMessage());
        assertTrue(battery.last().getKeepCallback());
        // a later call is answered on its own callback; the earlier receiver is gone, and this one at destroy
        WebHost.Callback again = new WebHost.Callback();
        utils.execute("getBatteryLevel", new JSONArray(), again);
        host.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40));
        assertEquals("40", again.await(1).getMessage());
        assertEquals(1, battery.count());
        WebHost.appView(host).handleDestroy();
        host.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
        // Idling lets any queued broadcast delivery happen before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, again.count());
    }

    @Test
    public void pingsAndLooksUpLocation() throws Exception {
        // Pinging loopback once answers the loss percentage as text.
        assertEquals("0%", run("startPing", "127.0.0.1", 1).getStrMessage());
        // A host with a command appended is refused with ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), run("startPing", "127.0.0.1; ls").getStatus());

        BackendServer server = new BackendServer();
        try {
            server.put("/iplookup", "{\"ret\":1,\"city\":\"上海\"}");
            // The lookup URL is read from preferences on each call, so changing it between calls
            // takes effect.
            WebHost.appView(host).getPreferences().set("LocationLookupUrl", server.url("/iplookup"));
            assertEquals("上海", new JSONObject(run("getLocation").getMessage()).getString("city"));
            WebHost.appView(host).getPreferences().set("LocationLookupUrl", server.url("/none"));
            assertEquals(PluginResult.Status.ERROR.ordinal(), run("getLocation").getStatus());
            server.stop();
            // An unknown path on the server and a stopped server both give ERROR.
            assertEquals(PluginResult.Status.ERROR.ordinal(), run("getLocation").getStatus());
        } finally {
            server.stop();
        }
    }

    @Test
    public void countsStepsWhileStarted() throws Exception {
        // No step detector sensor exists until the test adds one.
        assertEquals("false", run("isSupportedRealStep").getMessage());
        SensorManager appSensors = (SensorManager) host.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(appSensors).addSensor(detector);
        // The detector is added to both the application's and the activity's sensor manager.
        // Events are sent only through the application's, where the listener is expected.
        shadowOf((SensorManager) host.getSystemService(Context.SENSOR_SERVICE)).addSensor(detector);
        assertEquals("true", run("isSupportedRealStep").getMessage());

        run("startRealStep", new JSONObject().put("notificationTitle", "计步中").put("notificationText", "走"));
        NotificationManager notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // While counting, one notification is shown, built from the title and text options.
        assertEquals(1, shadowOf(notifications).size());
        SensorEvent step = SensorEventBuilder.newBuilder(detector, new float[]{1f}).build();
        for (int i = 0; i < 3; i++) {
            shadowOf(appSensors).sendSensorEventToListeners(step);
        }
        // Each detector event counts one step.
        assertEquals("3", run("getRealStepCount").getMessage());
        run("stopRealStep");
        shadowOf(appSensors).sendSensorEventToListeners(step);
        assertEquals("3", run("getRealStepCount").getMessage());
        // After stopping, further events are not counted, the last count stays readable, and the
        // notification is removed.
        assertEquals(0, shadowOf(notifications).size());
    }
}
