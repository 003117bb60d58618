package com.zalrevio.minspector;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.zalrevio.core.activity.DaemonActivity;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void popup() throws Exception {
        DaemonActivity a = Robolectric.buildActivity(DaemonActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field f = org.apache.cordova.CordovaActivity.class.getDeclaredField("appView"); f.setAccessible(true);
        final org.apache.cordova.CordovaWebView wv = (org.apache.cordova.CordovaWebView) f.get(a);
        CordovaPlugin p = wv.getPluginManager().getPlugin("MIUtils");
        System.out.println("PLUGIN " + p);
        p.execute("changeAvatar", new JSONArray("[\"http://127.0.0.1:1/u\",\"http://127.0.0.1:1/s\",\"x\"]"), new CallbackContext("c1", wv) {
            @Override public void sendPluginResult(PluginResult r) { System.out.println("RESULT " + r.getStatus() + " " + r.getMessage()); }
        });
        System.out.println("DONE");
    }
}
