/*
 * Opens each floor-plan screen the way the page would. The plug-in is executed with room r1, batch
 * b1 and the tenant options and must answer OK. Its started intent is then rebuilt into a real
 * activity through a Parcel. The plan surface is sized by hand and driven with synthetic touches
 * and clicks. The screen's result intent goes back to the host activity, so the javascript URL
 * that the plug-in loads can be compared. The fixture is written through a second connection
 * straight to the database file.
 */
package com.zalrevio.minspector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.mobilecheckroom.layout.image.HandOverDiagramActivity;
import com.zalrevio.mobilecheckroom.layout.image.MyMap;
import com.zalrevio.mobilecheckroom.layout.image.OpeningDiagramActivity;
import com.zalrevio.mobilecheckroom.layout.image.RoomDiagramActivity;
import com.zalrevio.mobilecheckroom.layout.image.SimulateDiagramActivity;
import com.zalrevio.stub.server.BackendServer;
import com.zalrevio.mobilecheckroom.db.DbTools;
import com.zalrevio.testing.WebHost;
import com.zalrevio.util.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The floor-plan jobs as the page runs them: one room of a 400x300 plan with a pending problem p1
 * at (100,50) in the kitchen, a locally added rectified p2 at (300,200) in the bathroom, a voided
 * p3 at (150,250) in the kitchen and a passed p4 without coordinate.
 */
@RunWith(RobolectricTestRunner.class)
public class MILayoutImageTest {

    private DaemonActivity host;
    private Context ctx;
    private SQLiteDatabase db;
    private String tenant;
    /**
     * Event times, advanced by 1000 ms per gesture so that each gesture starts after the last one
     * ended.
     */
    private long clock = 10000;

    @Before
    public void setUp() throws Exception {
        host = WebHost.start();
        ctx = host.getApplicationContext();
        tenant = "t" + System.nanoTime(); // DbTools keeps each database it opened
        DbTools.getInstance(ctx, DbTools.getDbName(tenant, "u")); // the app's own tables
        // Opens tenant_u.db in the database dir directly, so that the fixture can be written with
        // plain SQL.
        db = SQLiteDatabase.openOrCreateDatabase(new File(StorageUtils.getDatabaseDir(ctx), tenant + "_u.db"), null);
        File plan = new File(ctx.getFilesDir(), "plan.png");
        // A blank 400x300 PNG becomes room type rt1's plan, and its path is stored as
        // diagram_localpath so the screen reads it from disk.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", plan);
        // Room r1 of building 3栋, unit 2, has type rt1 and batch building bb1, which differs from
        // the b1 that the page passes.
        db.execSQL("insert into batch_room(id, building_name, unit, floor, room_no, room_id, room_type_id, is_checked,"
                + " opening_status, delivery_status, delivery_situation, review_date, is_virtual, batch_building_id)"
                + " values('r1','3栋','2','12','1201','room1','rt1',0,'未接待','待交付',null,null,0,'bb1')");
        db.execSQL("insert into room_type(id, fitment_standard, diagram_url, diagram_localpath)"
                + " values('rt1','毛坯',null,?)", new Object[] {plan.getPath()});
        problem("p1", "pos1", "待派单", "{\"x\":100,\"y\":50}");
        problem("p2", "pos2", "已整改", "{\"x\":300,\"y\":200}");
        problem("p3", "pos1", "已作废", "{\"x\":150,\"y\":250}");
        problem("p4", "pos2", "已通过", null);
        db.execSQL("insert into data_increment(relation_id, type, operation) values('p2','问题','add')");
        // pos1 covers x from 0 to 200 and pos2 covers x from 200 to 400 over the full height, so a
        // tap at x 100 lies in pos1 and one at x 300 in pos2.
        db.execSQL("insert into roomtype_diagram_partition(roomtype_id, coordinate, position_id) values"
                + "('rt1','{\"x\":0,\"y\":0,\"width\":200,\"height\":300}','pos1'),"
                + "('rt1','{\"x\":200,\"y\":0,\"width\":200,\"height\":300}','pos2')");
        db.execSQL("insert into position(id, name, sort) values('pos1','厨房',1),('pos2','卫生间',2)");
        db.execSQL("insert into room_type_position(room_type_id, position_id) values('rt1','pos1'),('rt1','pos2')");
        // Only pos2 has a check item, c-pos2, which matches the top_item_id that problem gives
        // every pos2 problem.
        db.execSQL("insert into position_checkitem(item_id, item_name, sort, is_for_rough, is_for_decorated, position_id,"
                + " parent_item_id) values('c-pos2','墙面',1,'1','1','pos2',null)");
    }

    /**
     * Every problem belongs to room r1 and gets "c-" plus its position as top item.
     */
    private void problem(String id, String position, String status, String coordinate) {
        db.execSQL("insert into checkroom_problem(id, batch_room_id, position_id, top_item_id, status, coordinate)"
                + " values(?,'r1',?,?,?,?)", new Object[] {id, position, "c-" + position, status, coordinate});
    }

    /** Runs the action as the page does and gives the screen it started. */
    private IntentForResult open(String action, Object... more) throws Exception {
        // The arguments are room, batch, tenant options, then the first extra or "0", then the
        // other extras. open("open", "1", "pos1") thus sends r1, b1, options, "1", "pos1".
        JSONArray args = new JSONArray().put("r1").put("b1")
                .put(new JSONObject().put("tenantCode", tenant).put("userCode", "u")).put(more.length > 0 ? more[0] : "0");
        for (int i = 1; i < more.length; i++) {
            args.put(more[i]);
        }
        WebHost.Callback callback = new WebHost.Callback();
        WebHost.plugin(host, "MILayoutImage").execute(action, args, callback);
        PluginResult sent = callback.await(1);
        // The plug-in's message is the assertion text, so a failed start shows its reason.
        assertEquals(sent.getMessage(), PluginResult.Status.OK.ordinal(), sent.getStatus());
        // The plug-in starts its screen for a result, and that started intent is what screen
        // rebuilds.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    private <T extends RoomDiagramActivity> T screen(Class<T> type, Intent intent) {
        Parcel parcel = Parcel.obtain(); // the screen gets its own copy of the extras, as on a device
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setup takes the activity through create, start and resume before the map is looked up.
        T screen = Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        MyMap map = screen.findViewById(R.id.sceneMap);
        // The surface comes up as on a device: the plan is decoded and fitted to a 400x300 view.
        map.surfaceCreated(map.getHolder());
        map.surfaceChanged(map.getHolder(), 0, 400, 300);
        return screen;
    }

    private Intent tap(Activity screen, int x, int y) {
        MyMap map = screen.findViewById(R.id.sceneMap);
        clock += 1000;
        // A down and an up at the same point 50 ms apart. The screen's latest result intent is
        // returned, or null if none was set.
        map.onTouchEvent(MotionEvent.obtain(clock, clock, MotionEvent.ACTION_DOWN, x, y, 0));
        map.onTouchEvent(MotionEvent.obtain(clock, clock + 50, MotionEvent.ACTION_UP, x, y, 0));
        return shadowOf(screen).getResultIntent();
    }

    /** A touch of one finger, or of two, at the given x, y pairs. */
    private MotionEvent touch(int action, float... xy) {
        // Pointer i gets id i and coordinates xy[2i], xy[2i+1], so four floats make a two-finger
        // event.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // All events of one gesture share the clock value as both down time and event time.
        return MotionEvent.obtain(clock, clock, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void choose(Activity screen, int tab, int row) {
        screen.findViewById(tab).performClick();
        // The tab opens a popup. The latest one shown is taken, and its list row is clicked, with
        // the row also passed as id.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.listView)).performItemClick(null, row, row);
    }

    private static String statusView(Activity screen) {
        // The last URL the status WebView loaded, either the problem_type page or a showRow call,
        // is what the tests compare.
        return shadowOf((WebView) screen.findViewById(R.id.wv_status)).getLastLoadedUrl();
    }

    /** What the plug-in makes the page run when the screen answers. */
    private String answer(IntentForResult started, Intent result) {
        // Delivers the result to the host as RESULT_OK for the intent it started, then reads the
        // URL the host loaded in response.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, result);
        return WebHost.loadedUrl(host);
    }

    /** Opens the action's screen, presses one of its buttons and gives what the page is made to run. */
    private String press(String action, Class<? extends RoomDiagramActivity> type, int button) throws Exception {
        IntentForResult started = open(action);
        // Checks that the action opened the expected screen class before building it.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity screen = screen(type, started.intent);
        screen.findViewById(button).performClick();
        return answer(started, shadowOf(screen).getResultIntent());
    }

    @Test
    public void openShowsTheMarksAndATapAnswersItsProblem() throws Exception {
        IntentForResult started = open("open");
        assertEquals(MILayoutImage.LAYOUT_IMAGE_CODE, started.requestCode);
        SimulateDiagramActivity screen = screen(SimulateDiagramActivity.class, started.intent);
        // The title joins building, unit number, 单元 and room number: 3栋 + 2 + 单元 + 1201.
        assertEquals("3栋2单元1201", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("file:///android_asset/problem_type.html?send=1&modify=0&modifyed=1&pass=0&blackout=1&abnormal=0"
                + "&showRow=false&showAbnormal=false", statusView(screen));
        // (300,200) is p2's mark, so the answer names p2 with an empty position and a final '1'. A
        // tap beside every mark gives the position and '0' instead.
        Intent result = tap(screen, 300, 200);
        assertEquals("p2", result.getStringExtra("problemId"));
        assertEquals("javascript:MILayoutImage.onTouch('300','200','p2','','1')", answer(started, result));
    }

    @Test
    public void listBackAndCheckPassCallThePageBack() throws Exception {
        Class<SimulateDiagramActivity> type = SimulateDiagramActivity.class;
        assertEquals("javascript:MILayoutImage.onGoList()", press("open", type, R.id.ll_right));
        assertEquals("javascript:MILayoutImage.onGoBack()", press("open", type, R.id.ly_left));
        assertEquals("javascript:MILayoutImage.onCheckRoomPass('r1','bb1');", press("open", type, R.id.bt_check_pass));
    }

    @Test
    public void filtersChangeTheMarksAndAreKeptForTheRoom() throws Exception {
        IntentForResult started = open("open");
        SimulateDiagramActivity screen = screen(SimulateDiagramActivity.class, started.intent);
        choose(screen, R.id.ll_category_triangle_status, 1); // 所有状态 shows the voided p3 too
        assertEquals("javascript:showRow(true,'1','0','1','0','1','0')", statusView(screen));
        assertEquals("p3", tap(screen, 150, 250).getStringExtra("problemId"));

        // A screen rebuilt from the same intent shows the status chosen on the previous one, so
        // the choice outlives the screen.
        screen = screen(SimulateDiagramActivity.class, started.intent);
        assertEquals("所有状态", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        choose(screen, R.id.ll_category_triangle_position, 2); // 卫生间: p1 no longer shows
        assertEquals("卫生间", ((TextView) screen.findViewById(R.id.tv_position)).getText().toString());
        assertEquals("javascript:showRow(true,'0','0','1','0','0','0')", statusView(screen));
        // (100,50) is p1's point, now hidden. The tap therefore answers no problem and instead
        // gives pos1, found from the partitions.
        Intent result = tap(screen, 100, 50);
        assertNull(result.getStringExtra("problemId"));
        assertEquals("javascript:MILayoutImage.onTouch('100','50','','pos1','0')", answer(started, result));
    }

    @Test
    public void waitingForDispatchWithACheckItemAlsoShowsReturnedMarks() throws Exception {
        // p5 and p6 sit in the bathroom under check item c-pos2, and p6's status is 被退回, not the
        // 待派单 chosen below.
        problem("p5", "pos2", "待派单", "{\"x\":250,\"y\":50}");
        problem("p6", "pos2", "被退回", "{\"x\":350,\"y\":120}");
        IntentForResult started = open("open");
        SimulateDiagramActivity screen = screen(SimulateDiagramActivity.class, started.intent);
        choose(screen, R.id.ll_category_triangle_status, 2); // 待派单
        choose(screen, R.id.ll_category_triangle_position, 2); // 卫生间
        choose(screen, R.id.ll_category_triangle_checkItem, 1); // 墙面
        assertEquals("墙面", ((TextView) screen.findViewById(R.id.tv_check_item)).getText().toString());
        assertEquals("p5", tap(screen, 250, 50).getStringExtra("problemId"));
        // Both marks answer, so with a check item chosen the 待派单 filter also takes in 被退回
        // problems.
        assertEquals("p6", tap(screen, 350, 120).getStringExtra("problemId"));
    }

    @Test
    public void aSidewaysDragIsNoTap() throws Exception {
        SimulateDiagramActivity screen = screen(SimulateDiagramActivity.class, open("open").intent);
        MyMap map = screen.findViewById(R.id.sceneMap);
        clock += 1000;
        // The finger moves 100 px sideways between down and up.
        map.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 150));
        map.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 150));
        map.onTouchEvent(touch(MotionEvent.ACTION_UP, 160, 150));
        // A move that far sets no result, so it is not read as a tap.
        assertNull(shadowOf(screen).getResultIntent());
    }

    @Test
    public void aPinchZoomsFromTheScaleThePlanIsShownAt() throws Exception {
        SimulateDiagramActivity screen = screen(SimulateDiagramActivity.class, open("open").intent);
        MyMap map = screen.findViewById(R.id.sceneMap);
        map.surfaceChanged(map.getHolder(), 0, 800, 600); // a view twice the size fits the plan at scale 2
        // The second finger's index placed in the action's pointer-index bits, so POINTER_DOWN and
        // POINTER_UP refer to finger 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        clock += 1000;
        map.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        // The fingers start 200 px apart, from 300 to 500, and the move below spreads them to 250
        // px, from 275 to 525.
        map.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 300, 500, 300));
        map.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 275, 290, 525, 290)); // 1.25 times as far apart
        map.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 275, 290, 525, 290));
        map.onTouchEvent(touch(MotionEvent.ACTION_UP, 275, 290));
        // At scale 2.5 about the view's centre, p1 (100,50) shows at (150,50).
        assertEquals("p1", tap(screen, 150, 50).getStringExtra("problemId"));
    }

    @Test
    public void openInDeliveryReceivesOrRejectsTheRoom() throws Exception {
        Class<HandOverDiagramActivity> type = HandOverDiagramActivity.class;
        // p1 is not passed yet, so the room is received with problems (status 1)
        assertEquals("javascript:MILayoutImage.onReceiveButtonClick('1')", press("openInDelivery", type, R.id.bt_receive));
        assertEquals("javascript:MILayoutImage.onRejectButtonClick()", press("openInDelivery", type, R.id.bt_reject));
    }

    @Test
    public void openInOpeningReceptionAnswersTheRoomAndItsBatch() throws Exception {
        // The answered batch is the b1 the page passed, whereas check pass answers bb1 from the
        // room row.
        assertEquals("javascript:MILayoutImage.onAddNewReceive('r1','b1')",
                press("openInOpening", OpeningDiagramActivity.class, R.id.bt_reception));
    }

    @Test
    public void severalPointsWithoutAFirstPointAnswerOnlyTheTappedOnes() throws Exception {
        // A fourth argument of "1" with position pos1 opens the screen for picking several points,
        // which shows the confirm bar.
        IntentForResult started = open("open", "1", "pos1");
        SimulateDiagramActivity screen = screen(SimulateDiagramActivity.class, started.intent);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_confirm).getVisibility());
        // In this mode a tap answers no problem, and its point is collected until confirm sends
        // them all with the position passed in.
        tap(screen, 50, 100);
        screen.findViewById(R.id.tv_confirm).performClick();
        assertEquals("javascript:MILayoutImage.onMultiTouch({\"coordinates\":[{\"x\":50,\"y\":100}]},'pos1')",
                answer(started, shadowOf(screen).getResultIntent()));
    }

    @Test
    public void aMissingPlanIsFetchedOrItsAbsenceTold() throws Exception {
        // With neither a local path nor a URL, the screen can only report that there is no plan.
        db.execSQL("update room_type set diagram_localpath = null");
        SimulateDiagramActivity screen = screen(SimulateDiagramActivity.class, open("open").intent);
        assertEquals(ctx.getString(R.string.tip_none_diagram_url),
                ((TextView) screen.findViewById(R.id.tv_more)).getText().toString());

        BackendServer server = new BackendServer();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
            server.put("/img/b12.png", png.toByteArray());
            db.execSQL("update room_type set diagram_url = ?", new Object[] {server.url("/img/b12.png")});
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is saved so it can be restored after the no-network case.
            android.net.NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            screen = screen(SimulateDiagramActivity.class, open("open").intent);
            assertEquals(ctx.getString(R.string.tip_none_network_of_diagram),
                    ((TextView) screen.findViewById(R.id.tv_more)).getText().toString());

            shadowOf(cm).setActiveNetworkInfo(network);
            // With the network back but storage unmounted, loading fails, and the tip is set
            // asynchronously, hence waitFor.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            final TextView more = screen(SimulateDiagramActivity.class, open("open").intent).findViewById(R.id.tv_more);
            WebHost.waitFor(() -> ctx.getString(R.string.tip_diagram_load_fail).equals(more.getText().toString()));

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            final View map = screen(SimulateDiagramActivity.class, open("open").intent).findViewById(R.id.sceneMap);
            // Once storage is mounted the plan is fetched, the map shows, and diagram_localpath is
            // written back, pointing at a file of exactly the PNG's size.
            WebHost.waitFor(() -> map.getVisibility() == View.VISIBLE);
            Cursor c = db.rawQuery("select diagram_localpath from room_type", null);
            c.moveToFirst();
            assertEquals(png.size(), new File(c.getString(0)).length());
            c.close();
        } finally {
            server.stop();
        }
    }

    @Test
    public void plansWhoseAddressesEndAlikeKeepFilesOfTheirOwn() throws Exception {
        BackendServer server = new BackendServer();
        try {
            ByteArrayOutputStream first = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", first);
            ByteArrayOutputStream second = new ByteArrayOutputStream();
            // A 200x100 image, so the two downloads have different bytes.
            ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", second);
            server.put("/a/plan.png", first.toByteArray());
            server.put("/b/plan.png", second.toByteArray());
            // Both room types fetch a file named plan.png, one from /a and one from /b.
            db.execSQL("update room_type set diagram_localpath = null, diagram_url = ?", new Object[] {server.url("/a/plan.png")});
            db.execSQL("insert into room_type(id, fitment_standard, diagram_url) values('rt2','毛坯',?)",
                    new Object[] {server.url("/b/plan.png")});
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            for (String type : new String[] {"rt1", "rt2"}) { // the room is shown with each room type in turn
                db.execSQL("update batch_room set room_type_id = ?", new Object[] {type});
                final View map = screen(SimulateDiagramActivity.class, open("open").intent).findViewById(R.id.sceneMap);
                // Each screen must finish loading its plan before the room type is switched.
                WebHost.waitFor(() -> map.getVisibility() == View.VISIBLE);
            }
            Cursor c = db.rawQuery("select diagram_localpath from room_type where id = 'rt1'", null);
            c.moveToFirst();
            // rt1's file must still hold the first image after rt2's plan was saved, so the two
            // never share a local file.
            assertArrayEquals(first.toByteArray(), Files.readAllBytes(new File(c.getString(0)).toPath()));
            c.close();
        } finally {
            server.stop();
        }
    }
}
