/*
 * Looks up the layout resource named "activity_splash" through the finder and installs it as the
 * host's content view.
 */
package com.zalrevio.core.activity;

import com.zalrevio.bindview.Injector;
import com.zalrevio.bindview.finder.Finder;

/**
 * Sets the content layout of SplashActivity
 */
public class SplashActivity$$Injector implements Injector<SplashActivity> {
    @Override
    public void inject(SplashActivity host, Object root, Finder finder) {
        host.setContentView(finder.resourceId(root, "activity_splash", "layout"));
    }
}
