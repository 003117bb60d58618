/*
 * Wraps android.util.Log: the v, d, i and w calls reach the log only while the static isDebug
 * switch is on, but e always does. ef first logs through e, then opens the file through a
 * PrintWriter, writes one timestamped line and any stack trace, and closes the writer in every
 * case.
 */
package com.zalrevio;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: android.util.Log under one switch, and {@link #ef} which also appends an error
 * with its stack trace to a file.
 */
public final class L {

    /**
     * Public and mutable, so any code can turn v, d, i and w output off at run time; e and ef
     * ignore it.
     */
    public static boolean isDebug = true;

    private L() {
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug) Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Logs the error and writes it to file; append adds to what the file holds.
     */
    public static void ef(String tag, File file, String msg, Throwable tr, boolean append) {
        e(tag, msg, tr);
        // With a null file, ef does the same as e.
        if (file == null) {
            return;
        }
        File parent = file.getParentFile();
        // Missing folders are made first, because FileWriter does not create them and would throw.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file, append));
            // Locale.US keeps the timestamp digits ASCII on any device locale; the line is the
            // time, a space, then tag, a colon and the message.
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + " " + tag + ": " + msg);
            if (tr != null) {
                tr.printStackTrace(writer);
            }
        } catch (Exception ignored) {
            // A failed write is only reported to the log and never thrown to the caller.
            Log.e(tag, "write " + file, ignored);
        } finally {
            if (writer != null) writer.close();
        }
    }
}
