package com.zalrevio.minspector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.image.browser.ImagePagerActivity;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.testing.WebHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignPaintBrowserTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    /** The device's media store, as far as a camera intent with a file Uri uses it: the file keeps its Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The next activity the host started for a result whose class or action is the one given. */
    private static Intent started(DaemonActivity host, String classOrAction) {
        WebHost.waitFor(() -> {
            if (shadowOf(host).peekNextStartedActivityForResult() == null) {
                return false;
            }
            Intent next = shadowOf(host).peekNextStartedActivityForResult().intent;
            if (classOrAction.equals(next.getAction())
                    || next.getComponent() != null && classOrAction.equals(next.getComponent().getClassName())) {
                return true;
            }
            shadowOf(host).getNextStartedActivityForResult(); // another screen, e.g. the splash
            return false;
        });
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    private static void writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void openSignSavesTheSignatureAndHandsItsPathToThePage() throws Exception {
        DaemonActivity host = WebHost.start();
        CordovaPlugin plugin = WebHost.plugin(host, "MISign");
        WebHost.Callback callback = new WebHost.Callback();
        assertTrue(plugin.execute("openSign", new JSONArray().put(""), callback));
        Intent intent = started(host, SignActivity.class.getName());
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        View board = sign.findViewById(R.id.signview);

        // "clean" clears, back undoes the stroke after it: nothing is left, so finish is refused.
        stroke(board, 20, 40, 200, 40);
        sign.findViewById(R.id.tv_clean).performClick();
        stroke(board, 20, 40, 200, 40);
        assertTrue(sign.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        sign.findViewById(R.id.tv_finish).performClick();
        assertEquals("请签名", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());

        stroke(board, 20, 40, 200, 40);
        stroke(board, 20, 120, 200, 120);
        sign.findViewById(R.id.tv_finish).performClick();
        assertTrue(sign.isFinishing());
        Intent result = shadowOf(sign).getResultIntent();
        String path = result.getStringExtra("signPath");
        assertTrue(new File(path).length() > 0);
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());
        assertEquals(path, callback.last().getStrMessage());
        assertEquals("javascript:MISign.onFinishSign('" + path + "')", WebHost.loadedUrl(host));
    }

    @Test
    public void startPaintTakesAPhotoAndSavesTheStrokesIntoIt() throws Exception {
        DaemonActivity host = WebHost.start();
        CordovaPlugin plugin = WebHost.plugin(host, "MIPaint");
        assertTrue(plugin.execute("startPaint", new JSONArray(), new WebHost.Callback()));
        Intent camera = started(host, MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePng(photo, 640, 960);
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);

        Intent intent = started(host, EditPhotoActivity.class.getName());
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        View board = edit.findViewById(R.id.tuya);
        stroke(board, 20, 40, 200, 40);
        edit.findViewById(R.id.blue).performClick();
        stroke(board, 20, 120, 200, 120);
        stroke(board, 20, 200, 200, 200);
        edit.findViewById(R.id.cancel).performClick();
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        // The photo is written again, now as a JPEG with the strokes.
        FileInputStream in = new FileInputStream(photo);
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();
        shadowOf(host).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("javascript:MIPaint.onFinishPaint('" + photo.getPath() + "')", WebHost.loadedUrl(host));
    }

    @Test
    public void openPagesThroughTheImagesFromTheIndexGiven() throws Exception {
        DaemonActivity host = WebHost.start();
        File inWww = new File(RuntimeEnvironment.getApplication().getFilesDir(), "www/img/a.png");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.png");
        writePng(inWww, 40, 30);
        writePng(photo, 30, 40);
        CordovaPlugin plugin = WebHost.plugin(host, "ImageBrowser");
        WebHost.Callback callback = new WebHost.Callback();
        String urls = new JSONArray().put("assets/www/img/a.png").put("file://" + photo.getPath()).toString();
        assertTrue(plugin.execute("open", new JSONArray().put(urls).put(1), callback));
        assertEquals(PluginResult.Status.OK.ordinal(), callback.last().getStatus());

        Intent intent = shadowOf(host).getNextStartedActivity();
        while (!ImagePagerActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(host).getNextStartedActivity();
        }
        assertEquals("file://" + inWww.getPath(), ((List<?>) intent.getSerializableExtra("pictureURL")).get(0));
        ImagePagerActivity browser = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) browser.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        WebHost.waitFor(() -> pager.getChildCount() == 2
                && ((ImageView) pager.getChildAt(0)).getDrawable() != null
                && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
    }
}
