/*
 * Covers the launch path and app-wide setup: LogoActivity choosing between the guide, the settings
 * screen and the web host, the guide's pager, the host unpacking its web root and showing a
 * splash, and the application-level top bar. startLogo launches the logo screen as the launcher
 * would and returns whatever it starts after its delay, so tests first seed saved values or
 * switches and then read which screen comes next. Time is driven by idling the main looper and,
 * for the splash, by a TestScheduler installed as RxJava's computation scheduler. tearDown resets
 * the RxJava hooks and the test switch because both are global and would carry into later tests.
 */
package com.zalrevio.mobilecheckroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.activity.SplashActivity;
import com.zalrevio.mobilecheckroom.model.MySoftCommonDataManager;
import com.zalrevio.mobilecheckroom.util.SpfUtil;
import com.zalrevio.plugin.utils.TopWidget;
import com.zalrevio.testing.WebHost;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        MySoftCommonDataManager.getInstance().setTestSwitch(false);
    }

    private Intent startLogo() {
        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Nothing may start at once; the logo screen only moves on after its delay, so two seconds
        // of main-looper time run before it must have finished.
        assertNull(shadowOf(logo).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(logo.isFinishing());
        return shadowOf(logo).getNextStartedActivity();
    }

    @Test
    public void firstInstallUnzipsTheWebFilesAndOpensTheGuide() {
        // With no saved "version" this counts as a first install: the guide opens with appVersion
        // "1.0.0" and type "app", index.html is unzipped into the files directory and the version
        // is saved.
        Intent next = startLogo();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0.0", next.getStringExtra("appVersion"));
        assertEquals("app", next.getStringExtra("type"));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "index.html").exists());
        assertEquals("1.0.0", SpfUtil.getValue(RuntimeEnvironment.getApplication(), "version", ""));
    }

    @Test
    public void laterStartsGoStraightToTheWebHost() {
        // A saved version equal to "1.0.0" skips the guide.
        SpfUtil.setValue(RuntimeEnvironment.getApplication(), "version", "1.0.0");
        assertEquals(DaemonActivity.class.getName(), startLogo().getComponent().getClassName());
    }

    @Test
    public void testBuildWithoutServerAddressAsksForItThenOpensTheWebHost() {
        // With the test switch on and no server address stored, the logo screen opens the settings
        // screen instead.
        MySoftCommonDataManager.getInstance().setTestSwitch(true);
        Intent next = startLogo();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        Activity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        // Saving with the address field empty starts nothing; once an address is entered, saving
        // opens the web host.
        setting.findViewById(R.id.saveBtn).performClick();
        assertNull(shadowOf(setting).getNextStartedActivity());
        ((EditText) setting.findViewById(R.id.serverAddress)).setText("http://127.0.0.1:8080");
        setting.findViewById(R.id.saveBtn).performClick();
        assertEquals(DaemonActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // The address stays saved, so a second launch goes straight to the web host.
        assertEquals(DaemonActivity.class.getName(), startLogo().getComponent().getClassName());
    }

    @Test
    public void guideShowsTheButtonOnTheLastPageOnlyAndItOpensTheWebHost() {
        Intent intent = new Intent().putExtra("appVersion", "1.0.0").putExtra("type", "app");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        View taste = guide.findViewById(R.id.tasteBtn);
        // Four pages; the button is hidden until the last page, index 3, and hides again when
        // paging back.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, taste.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, taste.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.GONE, taste.getVisibility());
        pager.setCurrentItem(3);
        taste.performClick();
        assertEquals(DaemonActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Leaving the guide by its button saves the version, which is what lets later starts skip
        // it.
        assertEquals("1.0.0", SpfUtil.getValue(guide, "version", ""));
    }

    @Test
    public void webHostUnzipsItsWebRootAndLoadsIndexFromThere() {
        DaemonActivity host = WebHost.start();
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "www/index.html");
        assertTrue(index.exists());
        // The host loads index.html from the unzipped www directory by file URL, then starts the
        // splash for a result with request code 10101.
        assertEquals("file://" + index.getPath(), WebHost.loadedUrl(host));
        ShadowActivity.IntentForResult splash = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(SplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(10101, splash.requestCode);
    }

    @Test
    public void splashClosesAfterThePageShowsAndTheHostAsksForPermissions() {
        TestScheduler time = new TestScheduler();
        // Code asking RxJava for the computation scheduler gets this TestScheduler, so its delays
        // run only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        DaemonActivity host = WebHost.start();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, started.intent).setup();

        WebView webView = (WebView) WebHost.appView(host).getView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The page lifecycle is played by calling the host's WebViewClient directly.
        client.onPageStarted(webView, WebHost.loadedUrl(host), null);
        client.onPageFinished(webView, WebHost.loadedUrl(host));
        // Twenty seconds after the page finished the splash is still open; two more close it with
        // RESULT_OK. Idling the main looper after each advance lets queued main-thread work run
        // before the check.
        time.advanceTimeBy(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!splash.get().isFinishing());
        time.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash.get()).getResultCode());

        // Only after the splash result reaches the host does it request two permissions, with
        // request code 10501.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        WebHost.waitFor(() -> shadowOf(host).getLastRequestedPermission() != null);
        assertEquals(10501, shadowOf(host).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(host).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void applicationSetsUpTheAppAndShowsTheTopBarOnEachActivity() {
        // At startup the application is what APPContext and the data manager hold as their
        // context.
        assertSame(RuntimeEnvironment.getApplication(), APPContext.get());
        assertSame(RuntimeEnvironment.getApplication(), MySoftCommonDataManager.getInstance().getContext());
        Activity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent().putExtra("appVersion", "1.0.0")).setup().get();
        TopWidget.Params params = new TopWidget.Params();
        params.text = "上传中";
        // Posting TopWidget.Params on the default EventBus must add a view showing that text to
        // the current activity's window.
        EventBus.getDefault().post(params);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(guide.getWindow().getDecorView(), "上传中"));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string; null when none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView
                && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
