/*
 * attachBaseContext runs before onCreate and passes the base context to the module start-up.
 * onCreate then sets the static context holders and the preference helper, runs the modules'
 * onCreate, and starts the push client with this app's push service.
 */
package com.zalrevio.mobilecheckroom;

import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.zalrevio.core.APPContext;
import com.zalrevio.core.base.AppInit;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.mobilecheckroom.model.MySoftCommonDataManager;
import com.zalrevio.plugin.MPushIntentService;
import com.zalrevio.plugin.utils.AppInitImpl;

/**
 * Sets up what the app's code reads statically, then runs the modules' start-up work and starts the push client.
 */
public class MApplication extends Application {

    private final AppInit appInit = new AppInitImpl();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before any onCreate of the app.
        appInit.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These static setups come before appInit.onCreate, so code that reads them from there
        // finds them already set.
        APPContext.init(this);
        PrefsHelper.init(this);
        MySoftCommonDataManager.getInstance().setContext(this);
        appInit.onCreate(this);
        PushManager.getInstance().initialize(this);
        // The push client is initialised first, and then it is given the service that receives its
        // messages.
        PushManager.getInstance().registerPushIntentService(this, MPushIntentService.class);
    }
}
