/*
 * Runs the listeners that AppPermission.Builder puts into the package-private fields; a listener
 * left null is skipped. AppPermission calls granted directly when nothing had to be asked, and
 * calls onResult with the system's answer.
 */
package com.zalrevio.core.utils.permission;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a permission request's result to its listeners: granted when every permission was
 * granted, denied with the refused ones, cancel when the request ended without an answer.
 */
public class PermissionWatcher {

    public interface OnGranted {
        void granted(int requestCode);
    }

    public interface OnDenied {
        void denied(int requestCode, String[] permissions);
    }

    public interface OnCancel {
        void cancel(int requestCode);
    }

    OnGranted onGranted;
    OnDenied onDenied;
    OnCancel onCancel;

    void granted(int requestCode) {
        if (onGranted != null) onGranted.granted(requestCode);
    }

    void onResult(int requestCode, String[] permissions, int[] grantResults) {
        // The system gives empty arrays when the permission dialog is interrupted, so that case
        // counts as a cancel.
        if (grantResults == null || grantResults.length == 0) {
            if (onCancel != null) onCancel.cancel(requestCode);
            return;
        }
        List<String> denied = new ArrayList<>();
        // grantResults[i] belongs to permissions[i]. For example, for [CAMERA, STORAGE] with
        // [GRANTED, DENIED], only STORAGE goes to the denied list.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            granted(requestCode);
        } else if (onDenied != null) {
            onDenied.denied(requestCode, denied.toArray(new String[0]));
        }
    }
}
