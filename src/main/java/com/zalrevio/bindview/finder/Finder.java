/*
 * Lets one injector work on either an activity or a view: each constant reaches a Context from the
 * root, and resourceId looks names up through that context.
 */
package com.zalrevio.bindview.finder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Finds resources from the root an injector works on: an activity or a view.
 */
public enum Finder {
    ACTIVITY {
        @Override
        public Context getContext(Object root) {
            return (Activity) root;
        }
    },
    VIEW {
        @Override
        public Context getContext(Object root) {
            return ((View) root).getContext();
        }
    };

    public abstract Context getContext(Object root);

    public int resourceId(Object root, String name, String type) {
        Context context = getContext(root);
        // getIdentifier returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
