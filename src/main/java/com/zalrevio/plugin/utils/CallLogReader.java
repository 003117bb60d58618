/*
 * Reads the call log in two steps. init stores the callback and the limit, then execute queries
 * the provider newest first and answers with success or with error. getCallback gives the stored
 * callback back, and execute always closes the cursor it opened.
 */
package com.zalrevio.plugin.utils;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CallLog;

import com.zalrevio.core.base.CallbackContextWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the call log, newest first, and answers the page's callback with
 * [{name, number, type, date, duration}]. params[0]: the most entries to read (0 or none: all).
 */
public class CallLogReader {

    /**
     * The column order here fixes the indexes 0 to 4 used when reading each row.
     */
    private static final String[] PROJECTION = {
            CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
            CallLog.Calls.DATE, CallLog.Calls.DURATION
    };

    private final Activity activity;
    private CallbackContextWrapper callback;
    private int limit;

    public CallLogReader(Activity activity) {
        this.activity = activity;
    }

    public void init(CallbackContextWrapper callback, JSONArray params) {
        this.callback = callback;
        // optInt gives 0 when the first parameter is missing or not a number, and 0 means no
        // limit.
        this.limit = params.optInt(0, 0);
    }

    public CallbackContextWrapper getCallback() {
        return callback;
    }

    /** Reads and answers; runs off the main thread. */
    public void execute() {
        Cursor cursor = null;
        try {
            // No selection, so every entry qualifies; DEFAULT_SORT_ORDER puts the newest first.
            cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                    null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            // query can return null when the provider cannot be reached, and that is answered as
            // an error.
            if (cursor == null) {
                callback.error(-1, "读取通话记录失败");
                return;
            }
            JSONArray result = new JSONArray();
            // Example: with limit 2 and five rows, reading stops once two items are in result; a
            // limit of 0 or less reads every row.
            while (cursor.moveToNext() && (limit <= 0 || result.length() < limit)) {
                JSONObject item = new JSONObject();
                // CACHED_NAME is null for numbers with no cached name, and put with null leaves
                // name out of that item.
                item.put("name", cursor.getString(0));
                item.put("number", cursor.getString(1));
                // type is a CallLog.Calls type constant such as incoming, outgoing or missed; date
                // is milliseconds since the epoch, and duration is in seconds.
                item.put("type", cursor.getInt(2));
                item.put("date", cursor.getLong(3));
                item.put("duration", cursor.getLong(4));
                result.put(item);
            }
            callback.success(result);
        } catch (Exception e) {
            // Any failure, including a missing call log permission, is answered with -1 and the
            // exception's message appended.
            callback.error(-1, "读取通话记录失败:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
