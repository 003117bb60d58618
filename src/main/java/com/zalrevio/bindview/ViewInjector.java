/*
 * Finds an activity's injector by appending $$Injector to its class name, creates it with the
 * no-argument constructor, and runs it with the activity as both host and root.
 */
package com.zalrevio.bindview;

import android.app.Activity;

import com.zalrevio.bindview.finder.Finder;

/**
 * Runs the {@code <Class>$$Injector} generated for an activity.
 */
public class ViewInjector {

    @SuppressWarnings("unchecked")
    public static void inject(Activity activity) {
        try {
            Class<?> injectorClass = Class.forName(activity.getClass().getName() + "$$Injector");
            Injector<Activity> injector = (Injector<Activity>) injectorClass.newInstance();
            injector.inject(activity, activity, Finder.ACTIVITY);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("no injector for " + activity.getClass().getName(), e);
        }
    }
}
