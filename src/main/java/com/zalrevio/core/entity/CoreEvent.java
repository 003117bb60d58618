/*
 * Carries an int code and loose arguments; post wraps them and sends them through the default
 * EventBus, so only receivers registered there get them.
 */
package com.zalrevio.core.entity;

import org.greenrobot.eventbus.EventBus;

/**
 * An event of the web host (100: the page has shown; 1200: a permission was refused), posted on
 * the EventBus for the splash and the page.
 */
public class CoreEvent {

    public final int code;
    public final Object[] args;

    public CoreEvent(int code, Object... args) {
        this.code = code;
        this.args = args;
    }

    public static void post(int code, Object... args) {
        EventBus.getDefault().post(new CoreEvent(code, args));
    }
}
