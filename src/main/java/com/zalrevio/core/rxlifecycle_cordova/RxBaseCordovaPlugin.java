/*
 * Adds three services to the wrapper-based plug-in base. A PublishSubject fires in onDestroy, and
 * any stream composed with bindToLifecycle stops there. requestPermission builds an AppPermission
 * with this plug-in as every listener and keeps it, so Cordova's permission result can be routed
 * back; denied is final and forwards to refusal, the hook subclasses override. One ProgressDialog
 * is created lazily and reused.
 */
package com.zalrevio.core.rxlifecycle_cordova;

import android.app.ProgressDialog;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.utils.permission.AppPermission;
import com.zalrevio.core.utils.permission.PermissionWatcher;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import org.json.JSONException;

/**
 * A plug-in with Rx work that ends when the plug-in is destroyed, permission requests that end in
 * {@link #granted}, {@link #refusal} or {@link #cancel}, and a loading dialog.
 */
public abstract class RxBaseCordovaPlugin extends BaseCordovaPlugin
        implements PermissionWatcher.OnGranted, PermissionWatcher.OnDenied, PermissionWatcher.OnCancel {

    /**
     * A PublishSubject reaches only current subscribers, so a stream bound after onDestroy is not
     * stopped by it.
     */
    private final PublishSubject<Boolean> destroyed = PublishSubject.create();
    private AppPermission appPermission;
    private ProgressDialog loadDialog;

    /** Completes the stream when the plug-in is destroyed. */
    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.takeUntil(destroyed);
            }
        };
    }

    @Override
    public void onDestroy() {
        // Bound streams are told first, then the dialog is closed so it does not outlive the
        // plug-in.
        destroyed.onNext(true);
        hideLoadDialog();
        super.onDestroy();
    }

    /** Granted at once when the app already holds them all. */
    protected void requestPermission(int requestCode, String... permissions) {
        // Each call replaces the kept AppPermission; only the latest one receives forwarded
        // results.
        appPermission = new AppPermission.Builder().setCordovaPlugin(this)
                .setOnGranted(this).setOnDenied(this).setOnCancel(this).build();
        appPermission.requestPermission(requestCode, permissions);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Results that arrive before any request are ignored.
        if (appPermission != null) {
            appPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void granted(int requestCode) {
    }

    @Override
    public final void denied(int requestCode, String[] permissions) {
        refusal(requestCode, permissions);
    }

    /** Some of the permissions were refused. */
    protected void refusal(int requestCode, String[] permissions) {
    }

    @Override
    public void cancel(int requestCode) {
    }

    protected void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new ProgressDialog(activity);
            loadDialog.setMessage("加载中...");
            loadDialog.setCancelable(false);
        }
        // Showing is skipped when the dialog is already up or the activity is finishing, since a
        // dialog cannot be shown on a finishing activity's window.
        if (!loadDialog.isShowing() && !activity.isFinishing()) {
            loadDialog.show();
        }
    }

    protected void hideLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }
}
