/*
 * Launches DaemonActivity under Robolectric, reaches CordovaActivity's web view by reflection, and
 * lets tests call registered plug-ins with a callback that records every result. waitFor is the
 * one waiting loop: it idles the main looper and sleeps briefly so other threads can progress, for
 * up to 20 seconds. The static list of started hosts outlives each test in the same JVM; start
 * uses it to destroy plug-ins left from earlier tests before it builds a new host.
 */
package com.zalrevio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.zalrevio.core.activity.DaemonActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app's web host as the launcher opens it, and hands the tests the plug-ins it registered,
 * as the page would call them.
 */
public final class WebHost {

    private WebHost() {
    }

    /**
     * Hosts started so far; start prunes entries whose application belongs to an earlier test.
     */
    private static final List<CordovaActivity> started = new ArrayList<>();

    /**
     * Starts DaemonActivity and waits until it has loaded its page. The plug-ins of hosts that earlier
     * tests started are destroyed first, as they are gone in the app, so they hear no more events.
     */
    public static DaemonActivity start() {
        started.removeIf(old -> {
            // Robolectric gives each test a new application, so a host whose application differs
            // from the current one is from an earlier test.
            boolean gone = old.getApplication() != RuntimeEnvironment.getApplication();
            if (gone) {
                appView(old).getPluginManager().onDestroy();
            }
            return gone;
        });
        // setup drives the activity to resumed and visible; the page itself finishes loading only
        // while waitFor idles the looper.
        final DaemonActivity host = Robolectric.buildActivity(DaemonActivity.class).setup().get();
        started.add(host);
        waitFor(() -> loadedUrl(host) != null);
        return host;
    }

    public static CordovaWebView appView(CordovaActivity host) {
        try {
            // appView is a field of CordovaActivity, not of the subclass, and getDeclaredField
            // does not search superclasses, hence the lookup on CordovaActivity.class.
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            return (CordovaWebView) field.get(host);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures rather than checked exceptions.
            throw new AssertionError(e);
        }
    }

    public static String loadedUrl(CordovaActivity host) {
        // Null until the shadow web view has been asked to load a URL, which is what start and
        // StartApp poll for.
        return shadowOf((WebView) appView(host).getView()).getLastLoadedUrl();
    }

    /** The plug-in registered under the feature name in config.xml. */
    @SuppressWarnings("unchecked")
    public static <T extends CordovaPlugin> T plugin(CordovaActivity host, String feature) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the result.
        return (T) appView(host).getPluginManager().getPlugin(feature);
    }

    /** Runs the action of the plug-in registered under the feature name, as the page calls it. */
    public static Callback run(CordovaActivity host, String feature, String action, Object... args) throws Exception {
        Callback page = new Callback();
        // false means the plug-in doesn't know the action; failing at once avoids waiting for a
        // result that would never come.
        if (!plugin(host, feature).execute(action, new JSONArray(args), page)) {
            throw new AssertionError(feature + "." + action + " was not handled");
        }
        return page;
    }

    /** Runs the main looper, and waits for the app's other threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is wall-clock time, 20 seconds from the first check.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // idle runs everything due on the main looper, then the sleep lets background
                // threads progress before the condition is checked again.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A page's callback: keeps every result the plug-in sends. */
    public static class Callback extends CallbackContext {
        /**
         * Every result in arrival order, including those sent with keepCallback set.
         */
        public final List<PluginResult> results = new ArrayList<>();

        public Callback() {
            // A fixed callback id and no web view: results go to the list instead of to a page.
            super("test", null);
        }

        @Override
        public synchronized void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        public synchronized int count() {
            return results.size();
        }

        public synchronized PluginResult last() {
            // Null while nothing has arrived yet.
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }

        /** Waits for the n-th result (1-based) and gives it. */
        public PluginResult await(int n) {
            // Waiting holds no lock, so the plug-in can keep adding results; the lock is taken
            // only to read the n-th one.
            waitFor(() -> count() >= n);
            synchronized (this) {
                return results.get(n - 1);
            }
        }

        /** The last result's message as a JSON array, e.g. [code, args...]. */
        public JSONArray lastArray() throws Exception {
            // Needs at least one result whose message is a JSON array.
            return new JSONArray(last().getMessage());
        }
    }
}
