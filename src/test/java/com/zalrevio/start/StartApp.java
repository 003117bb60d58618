/*
 * Launches the app twice the way the launcher does and prints the visible texts of each screen. It
 * then makes the loaded page's MIDataDownloader fetch a data set and prints the rows it stored.
 * launch builds each activity, lets its delayed work run, moves any pager to its last page and
 * clicks tasteBtn, then builds the activity started next, until DaemonActivity appears. The second
 * launch starts from the state the first left behind, and download drives the plug-in of that
 * second host. Output is printed, not asserted, so the test fails only on timeouts or exceptions.
 */
package com.zalrevio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.LogoActivity;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.util.StorageUtils;
import com.zalrevio.testing.WebHost;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app in Robolectric as the launcher does, follows each screen it opens and prints what
 * each shows; then starts it a second time, and the page downloads a building's data from the
 * backend stand-in. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("== first start");
        launch();
        System.out.println("== second start");
        DaemonActivity host = launch();
        System.out.println("== the page downloads a building's data from the backend stand-in");
        download(host);
    }

    private void download(DaemonActivity host) throws Exception {
        // Storage is reported mounted, and the images directory gets 100000 blocks, all free and
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StorageUtils.getImagesDirOnlyRead(host), 100000, 100000, 100000);
        BackendServer server = new BackendServer();
        // The plan image is served first so that its URL can go into the data response.
        server.put("/img/plan.png", "PNG");
        // Two operations: insert a room_type row whose diagram_url points at the served image,
        // then download every room_type row's diagram_url into diagram_localpath. Condition 1=1
        // selects all rows.
        server.put("/data", "{\"result\":[{\"operation\":\"insert\",\"table\":\"room_type\",\"rows\":"
                + "[{\"id\":\"rt1\",\"diagram_url\":\"" + server.url("/img/plan.png") + "\"}]},"
                + "{\"operation\":\"download\",\"rules\":[{\"table_name\":\"room_type\","
                + "\"column_relation\":{\"diagram_url\":\"diagram_localpath\"},\"condition\":\"1=1\"}]}]}");
        WebHost.Callback page = new WebHost.Callback();
        // tenantCode and userCode pick the database; the lookup below opens "demo_u1", the two
        // joined by an underscore.
        WebHost.plugin(host, "MIDataDownloader").execute("downloadData", new JSONArray().put(new JSONObject()
                .put("url", server.url("/data")).put("options", new JSONObject()
                        .put("tenantCode", "demo").put("userCode", "u1"))), page);
        // Results are read in order until one whose message starts with [8, and each earlier one
        // is printed. If none arrives, await times out after 20 seconds.
        for (int n = 1; !page.await(n).getMessage().startsWith("[8"); n++) {
            System.out.println("   page got: " + page.results.get(n - 1).getMessage());
        }
        System.out.println("   page got: " + page.last().getMessage());
        // Reads back the local path each row's diagram was saved under.
        Cursor c = DbTools.getInstance(host, "demo_u1").getDatabase()
                .rawQuery("select id, diagram_localpath from room_type", null);
        while (c.moveToNext()) {
            System.out.println("   room_type " + c.getString(0) + " plan saved at " + c.getString(1));
        }
        c.close();
        server.stop();
    }

    /**
     * Returns the first DaemonActivity reached, or null if the chain of started activities ends
     * before one.
     */
    private DaemonActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zalrevio.mobilecheckroom", LogoActivity.class.getName());
        // setup() runs create, start, resume and visible, so the views exist before they are
        // printed.
        Activity activity = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
        while (activity != null) {
            // Idling three seconds of main-looper time runs posts delayed up to that long, so an
            // activity that starts the next one after a delay has done so.
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            if (activity instanceof DaemonActivity) {
                DaemonActivity host = (DaemonActivity) activity;
                // The page finishes loading only while the looper is idled, so this polls until
                // the web view reports a loaded URL.
                WebHost.waitFor(() -> WebHost.loadedUrl(host) != null);
                print(activity);
                System.out.println("   page loaded: " + WebHost.loadedUrl(host));
                return host;
            }
            print(activity);
            // The pager goes to its last page before tasteBtn is clicked, so the printed texts
            // show that page and the click follows a user's order.
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            if (pager != null) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                print(activity);
                System.out.println("   (tap tasteBtn)");
                activity.findViewById(R.id.tasteBtn).performClick();
            }
            // Only the next started intent counts; a null ends the loop, otherwise its component
            // class is built as the next activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    classOf(next), next).setup().get();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("-> " + activity.getClass().getSimpleName() + "  texts: [" + texts + "]");
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view is skipped along with its whole subtree, so the texts of its children
        // never print, even if those children are VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and a separator goes only between entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() > 0 ? ", " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
