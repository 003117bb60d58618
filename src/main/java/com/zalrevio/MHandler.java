/*
 * Forwards every message its Looper delivers to one listener given at construction, so the
 * handling code runs in the listener on that Looper's thread.
 */
package com.zalrevio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that passes each message to a listener, so activities and plug-ins need no inner
 * Handler class.
 */
public class MHandler extends Handler {

    public interface MHandlerListener {
        void handleMessage(Message msg);
    }

    private final MHandlerListener listener;

    public MHandler(Looper looper, MHandlerListener listener) {
        super(looper);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // With a null listener, messages are dropped.
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
