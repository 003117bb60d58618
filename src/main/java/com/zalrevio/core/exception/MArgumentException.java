/*
 * Checked exception that MCordovaPlugin.execute turns into an error reply carrying its message.
 */
package com.zalrevio.core.exception;

/**
 * An argument the page passed to a plug-in is missing or wrong.
 */
public class MArgumentException extends Exception {

    public MArgumentException(String message) {
        super(message);
    }
}
