/*
 * Works on the Uri's scheme. For a content Uri it queries the media store's DATA column and closes
 * the cursor before it returns.
 */
package com.zalrevio.minspector;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片Uri与本地路径的转换
 */
public class MIImagesHandler {

    /**
     * content://的Uri查媒体库得到文件路径，file://或不带scheme的Uri直接取路径
     */
    public static String getLocalImagePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the provider
                        // has no DATA column.
                        return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Other schemes, a null cursor and a query with no rows all end here with null.
        return null;
    }
}
