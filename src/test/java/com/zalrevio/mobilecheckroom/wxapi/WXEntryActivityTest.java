/*
 * Drives the activity that receives sign-in and share replies from the WeChat SDK under
 * Robolectric, launching it with reply intents built by the SDK's own sender. Each test collects
 * what comes out on two channels: WeixinEvent objects posted on the default EventBus, and local
 * broadcasts matching ShareHandler's canonical name, whose "code" extra is recorded. Listeners are
 * registered before every test and the bus subscriber is removed after it, so one test's events
 * never reach another test's list.
 */
package com.zalrevio.mobilecheckroom.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zalrevio.plugin.WeixinPlugin;
import com.zalrevio.plugin.weixin.ShareHandler;
import com.zalrevio.plugin.weixin.WeixinEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Events posted on the default bus during one test; each test runs on a new instance, so the
     * list starts empty.
     */
    private final List<WeixinEvent> events = new ArrayList<>();
    /**
     * The "code" extras of matching local broadcasts; -100 is the value recorded when a broadcast
     * carries no such extra.
     */
    private final List<Integer> broadcastCodes = new ArrayList<>();

    @Subscribe
    public void onWeixinEvent(WeixinEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastCodes.add(intent.getIntExtra("code", -100));
            }
        }, new IntentFilter(ShareHandler.class.getCanonicalName()));
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /** The intent WeChat sends back: built by the SDK's own sender, with WeChat's token. */
    private Intent answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + WeixinPlugin.appId();
        // The send must report success. The intent it started is then taken from the shadow
        // application's queue, and the next check proves the SDK addressed it to WXEntryActivity.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // The token extra is added after sending, so the activity is built from an intent that
        // already carries it.
        return intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void shareAnswerIsPostedAndBroadcast() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).create().get();
        // Idling the main looper runs work the activity queued during create, so the event and the
        // broadcast exist before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals(WeixinEvent.TYPE_SHARE, events.get(0).type);
        // The cancel errCode arrives as 999 on both channels, with exactly one event and one
        // broadcast.
        assertEquals(999, events.get(0).code);
        assertEquals("[999]", broadcastCodes.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInAnswerCarriesTheCode() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        resp.state = "login";
        // No looper idle is needed here: the auth event is expected on the bus as soon as create
        // returns.
        Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).create();

        assertEquals(1, events.size());
        assertEquals(WeixinEvent.TYPE_AUTH, events.get(0).type);
        assertEquals(0, events.get(0).code);
        JSONObject data = (JSONObject) events.get(0).data;
        assertEquals("auth-code-1", data.getString("code"));
        assertEquals("login", data.getString("state"));
        // Sign-in replies produce no ShareHandler broadcast, only the bus event.
        assertTrue(broadcastCodes.isEmpty());
    }
}
