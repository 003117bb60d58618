/*
 * Gathers device facts: heap limit and system memory from ActivityManager, external storage totals
 * from StatFs, and whether an su binary sits at known paths. DeviceInfo holds one snapshot of
 * these and serializes it with toJson. Callers fill its fields from the static helpers.
 */
package com.zalrevio.plugin.mutils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoUtils {

    /**
     * Only these fixed paths are checked; an su binary elsewhere is not seen.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"
    };

    public static class DeviceInfo {
        /**
         * memorySize is an int while the other sizes are long; byte counts above 2,147,483,647
         * only fit a long.
         */
        public int memorySize;
        public long availableMemorySize;
        public long totalStorageSize;
        public long availableStorageSize;
        public String cpuType;
        public boolean isRoot;

        /**
         * The JSON keys match the field names one for one.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("memorySize", memorySize);
            object.put("availableMemorySize", availableMemorySize);
            object.put("totalStorageSize", totalStorageSize);
            object.put("availableStorageSize", availableStorageSize);
            object.put("cpuType", cpuType);
            object.put("isRoot", isRoot);
            return object;
        }

        @Override
        public String toString() {
            return "DeviceInfo{memorySize=" + memorySize + ", availableMemorySize=" + availableMemorySize
                    + ", totalStorageSize=" + totalStorageSize + ", availableStorageSize=" + availableStorageSize
                    + ", cpuType=" + cpuType + ", isRoot=" + isRoot + "}";
        }
    }

    /** {total, available} bytes of the external storage. */
    public static long[] getSDcardInfo() {
        // Index 0 holds the total and index 1 the available space, both in bytes.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return new long[]{statFs.getTotalBytes(), statFs.getAvailableBytes()};
    }

    /** The app's heap limit in MB. */
    public static int getMemoryClass(Context context) {
        // getMemoryClass is the per-app heap limit, not the device's RAM.
        return activityManager(context).getMemoryClass();
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object, whose availMem and totalMem are in bytes.
        activityManager(context).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /** True when an su binary is on the device. */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            // Only existence is checked; the binary is never run.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static ActivityManager activityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
