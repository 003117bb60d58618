/*
 * Static helpers for the host app. They read the version, make sure the Cordova web view engine
 * named in the preferences can be loaded, test for and open system or plug-in screens, and hand a
 * file to the installer.
 */
package com.zalrevio.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.engine.SystemWebViewEngine;

public class SystemHelper {

    /** The guide plug-in's screen, started by name when the app holds it. */
    public static final String GUIDE_ACTIVITY = "com.zalrevio.plugin.guide.GuideActivity";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, so callers can show it as it is.
            return "";
        }
    }

    /**
     * Keeps the web view engine that config.xml names when the app holds it, and falls back to the
     * system web view otherwise.
     */
    public static void autoSetWebViewEngine(CordovaPreferences preferences) {
        // With no "webview" preference, Cordova's own default engine stays in use.
        String engine = preferences.getString("webview", null);
        if (engine == null) {
            return;
        }
        try {
            // The named class only has to be found here; when it is found, the preference is left
            // as config.xml set it.
            Class.forName(engine);
        } catch (ClassNotFoundException e) {
            preferences.set("webview", SystemWebViewEngine.class.getCanonicalName());
        }
    }

    /** True when the app declares the guide plug-in's screen. */
    public static boolean canLaunchGuide(Context context) {
        // This is an explicit component intent, so resolveActivity finds an activity only when the
        // manifest declares that exact class.
        Intent intent = new Intent().setClassName(context, GUIDE_ACTIVITY);
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** True unless the app is built debuggable. */
    public static boolean isRelease(Context context) {
        // The debuggable flag comes from the built manifest, so a debug build reports false here.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }

    /**
     * Opens the system's settings screen of the app, where it may be allowed to start by itself.
     */
    public static void jumpStartInterface(Activity activity) {
        // The "package" URI with this app's name makes the details screen open for this app and
        // not for another.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Hands the APK to the system's installer. */
    public static void installApk(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new task flag lets the installer start as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the file through the URI that FileManager returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileManager.getUriForFile(activity, apkFile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
}
