/*
 * Immutable message between push code and its listener: a type saying what happened and the
 * content string as received.
 */
package com.zalrevio.core.entity;

/**
 * A push message event, sent over EventBus by the push receiver to the MGtPush plug-in.
 */
public class NotifyEvent {

    public enum Type {
        /** A notification arrived. */
        RECEIVE,
        /** The user clicked a notification. */
        CLICKED,
        /** A pass-through (transparent) message arrived. */
        TRANSPARENT,
        ERROR
    }

    public final Type type;
    /**
     * Kept raw; this class never parses it.
     */
    public final String content;

    public NotifyEvent(Type type, String content) {
        this.type = type;
        this.content = content;
    }
}
