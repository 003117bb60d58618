/*
 * Build an instance with Builder, which puts the listeners into one PermissionWatcher before
 * build. requestPermission stores the code and checks each permission through the plug-in's
 * cordova interface. It then either reports granted at once or asks the system for the missing
 * permissions only. The plug-in must pass its own results on to onRequestPermissionsResult. One
 * instance follows one code at a time, because a new request replaces the stored one.
 */
package com.zalrevio.core.utils.permission;

import org.apache.cordova.CordovaPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions on behalf of a plug-in. The plug-in passes its permission results to
 * {@link #onRequestPermissionsResult}; only the result of this request's code is taken.
 */
public class AppPermission {

    private final CordovaPlugin plugin;
    private final PermissionWatcher watcher;
    /**
     * Starts at -1 so that no result matches before the first request.
     */
    private int requestCode = -1;

    private AppPermission(CordovaPlugin plugin, PermissionWatcher watcher) {
        this.plugin = plugin;
        this.watcher = watcher;
    }

    /** Granted at once when the app already holds them all; else the system asks the user. */
    public void requestPermission(int requestCode, String... permissions) {
        this.requestCode = requestCode;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!plugin.cordova.hasPermission(permission)) {
                missing.add(permission);
            }
        }
        // This branch also runs when no permissions are passed, so granted fires at once.
        if (missing.isEmpty()) {
            watcher.granted(requestCode);
        } else {
            // Needs setCordovaPlugin to have been called on the builder; the plug-in given there
            // is the one the results are sent back to.
            plugin.cordova.requestPermissions(plugin, requestCode, missing.toArray(new String[0]));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            watcher.onResult(requestCode, permissions, grantResults);
        }
    }

    public static class Builder {
        private CordovaPlugin plugin;
        /**
         * Each builder makes its own watcher, so instances built from the same builder share their
         * listeners.
         */
        private final PermissionWatcher watcher = new PermissionWatcher();

        public Builder setCordovaPlugin(CordovaPlugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public Builder setOnGranted(PermissionWatcher.OnGranted onGranted) {
            watcher.onGranted = onGranted;
            return this;
        }

        public Builder setOnDenied(PermissionWatcher.OnDenied onDenied) {
            watcher.onDenied = onDenied;
            return this;
        }

        public Builder setOnCancel(PermissionWatcher.OnCancel onCancel) {
            watcher.onCancel = onCancel;
            return this;
        }

        public AppPermission build() {
            return new AppPermission(plugin, watcher);
        }
    }
}
