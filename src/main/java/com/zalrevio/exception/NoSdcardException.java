/*
 * Checked exception with a fixed default message. toast shows the message through APPContext's
 * context, so it must be called on a thread that has a looper, normally the main thread.
 */
package com.zalrevio.exception;

import android.widget.Toast;

import com.zalrevio.core.APPContext;

/**
 * The storage the app keeps its files on cannot be used.
 */
public class NoSdcardException extends Exception {

    public NoSdcardException() {
        super("没有检测到SD卡");
    }

    public NoSdcardException(String message) {
        super(message);
    }

    /** Tells the user. */
    public void toast() {
        Toast.makeText(APPContext.get(), getMessage(), Toast.LENGTH_SHORT).show();
    }
}
