/*
 * Keeps a top bar in step across live activities. Lifecycle callbacks track created activities,
 * and TopWidget.Params events arriving through EventBus show, update or hide the bar in each. The
 * last params are stored and re-applied whenever an activity resumes, so activities created after
 * an event pick up the current state. onCreate must run for any of this to happen, since it
 * registers both EventBus and the lifecycle callbacks.
 */
package com.zalrevio.plugin.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalrevio.core.base.AppInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppInitImpl implements AppInit {

    /**
     * Activities between created and destroyed, with their lazily built bars; both entries are
     * dropped on destroy so finished activities are not retained.
     */
    private List<Activity> activities = new ArrayList<>();
    private Map<Activity, TopWidget.Bar> topBars = new HashMap<>();
    private TopWidget.Params tempParams;

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onCreate(Application context) {
        EventBus.getDefault().register(this);
        context.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (tempParams != null) {
                    // Re-applying the stored params builds a bar for any activity that lacks one
                    // and refreshes the rest.
                    onTopWidgetParamsChanged(tempParams);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                topBars.remove(activity);
            }
        });
    }

    /**
     * Runs on the main thread, like the lifecycle callbacks, so the list and map are only touched
     * there. Hiding only sets existing bars to GONE and builds none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopWidgetParamsChanged(TopWidget.Params params) {
        tempParams = params;
        if (params.show) {
            for (Activity activity : activities) {
                TopWidget.Bar bar = topBars.get(activity);
                if (bar == null) {
                    bar = TopWidget.generateBar(activity);
                    topBars.put(activity, bar);
                }
                TopWidget.show(bar, params);
            }
        } else {
            for (Map.Entry<Activity, TopWidget.Bar> entry : topBars.entrySet()) {
                TopWidget.Bar bar = entry.getValue();
                if (bar != null) {
                    bar.layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
