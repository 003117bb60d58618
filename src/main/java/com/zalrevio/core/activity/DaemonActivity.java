/*
 * Main Cordova host activity. It can show a splash screen, builds the web view, and makes sure the
 * bundled web content is extracted for the current app version before loading it. After a
 * successful return from the splash screen, it requests any permissions listed in the Cordova
 * preferences that are not yet granted. Background work (extraction, permission scanning and the
 * page-finished timer) is collected in one CompositeDisposable, which is disposed in onDestroy. On
 * the first "onPageFinished" message it starts a 20-tick timer that drives a WebFinishedObserver
 * on the web view.
 */
package com.zalrevio.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.entity.CoreEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.core.utils.SystemHelper;
import com.zalrevio.core.utils.WebFinishedObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaActivity;

public class DaemonActivity extends CordovaActivity {

    /**
     * Read in onCreate and used for the splash switch and for the recorded web bundle version.
     */
    private AppPrefs appPrefs;

    /**
     * Holds the extraction and permission subscriptions and is also handed to WebFinishedObserver.
     * It is disposed in onDestroy so no callback runs after the activity is gone.
     */
    private CompositeDisposable subscribe = new CompositeDisposable();

    /**
     * Set once the page-finished timer has started, so later "onPageFinished" messages do not
     * start another.
     */
    private boolean isPageFinished;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPrefs = PrefsHelper.getPrefs(AppPrefs.class);
        // An existing instance was brought to the front; finish this one and let that instance handle it
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // A null savedInstanceState keeps the splash screen from reappearing when the activity is
        // recreated. Code 10101 is matched in onActivityResult.
        if (savedInstanceState == null && appPrefs.isOpenSplash()) {
            SplashActivity.start(this, 10101);
        }
        // 阻止截屏功能
        if (ResFinder.bool(this, "secure_protect")) {
            // FLAG_SECURE makes the system block screenshots and screen recording of this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        SystemHelper.autoSetWebViewEngine(preferences);
        initView();
        showLocalWeb();
    }

    private void initView() {
        appView = makeWebView();
        appView.getView().setId(ResFinder.generateViewId());
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A zero id is treated as the layout being absent, so the web view fills the window.
        // Otherwise the web view is added into the view named "content" inside that layout.
        int layoutResourceId = ResFinder.layoutId(this, "layout_debug_tools");
        if (layoutResourceId == 0) {
            setContentView(appView.getView());
        } else {
            setContentView(layoutResourceId);
            FrameLayout frameLayout = (FrameLayout) ResFinder.findViewById(this, "content");
            frameLayout.addView(appView.getView());
        }

        // The web view is initialised only once, and the plugin manager is passed to the Cordova
        // interface after that.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(appView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // Lowercasing with Locale.ENGLISH lets "Media" or "MEDIA" match without depending on the
        // device locale.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        appView.getView().requestFocusFromTouch();
    }

    private void showLocalWeb() {
        String currentWebVersion = appPrefs.getLocalWebVersion();
        String requestWebVersion = SystemHelper.getVersionName(this);
        String wwwDir = FileManager.getWwwDir(this);
        File indexPath = new File(wwwDir, "index.html");
        String currentWebUrl = Uri.fromFile(indexPath).toString();
        // Re-extracts when the stored bundle version differs from the app's versionName, or when
        // index.html is gone. For example, stored "1.2" with app "1.3" triggers extraction; stored
        // "1.3" with app "1.3" and the file present loads directly.
        if (!requestWebVersion.equals(currentWebVersion) || !indexPath.exists()) {
            // Removes the old directory first so files from the previous bundle do not survive
            // alongside the new ones.
            IOUtils.delFileOrFolder(wwwDir);
            // Unzipping runs on the io scheduler, and the result is handled on the main thread,
            // where loadUrl is called.
            subscribe.add(Observable.just(wwwDir)
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String s) throws Exception {
                            return FileManager.unZip(getAssets().open("www.zip"), s);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) {
                            if (result) {
                                // The version is recorded only after a successful extraction, so a
                                // failed one is retried on the next launch.
                                appPrefs.setLocalWebVersion(requestWebVersion);
                                loadUrl(currentWebUrl);
                            } else {
                                loadUrl(launchUrl);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Opening or extracting the bundled archive threw: the configured
                            // launch URL is loaded instead, as for a failed extraction.
                            loadUrl(launchUrl);
                        }
                    }));
        } else {
            loadUrl(currentWebUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Splash result: only RESULT_OK continues to the permission request.
            case 10101:
                if (resultCode == Activity.RESULT_OK) {
                    priorityPermissions();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code used in priorityPermissions.
            case 10501:
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        CoreEvent.post(1200, "权限获取失败");
                        // Posts event 1200 once at the first denied permission. This break leaves
                        // only the loop, and the outer break leaves the switch.
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Collects the values of all preferences whose key starts with "android_permission" and treats
     * each value as a permission name. The preferences are scanned on the io scheduler; the grant
     * check and the request run on the main thread.
     */
    private void priorityPermissions() {
        subscribe.add(Observable.just(preferences.getAll())
                .map(new Function<Map<String, String>, List<String>>() {
                    @Override
                    public List<String> apply(Map<String, String> stringStringMap) {
                        List<String> permissions = new ArrayList<>();
                        for (Map.Entry<String, String> preference : stringStringMap.entrySet()) {
                            if (preference.getKey().startsWith("android_permission")) {
                                permissions.add(preference.getValue());
                            }
                        }
                        return permissions;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> permissions) {
                        List<String> noPermissions = new ArrayList<>();
                        for (String permission : permissions) {
                            if (ActivityCompat.checkSelfPermission(DaemonActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                                noPermissions.add(permission);
                            }
                        }
                        // Only ungranted permissions are requested; when all are already granted,
                        // no dialog is shown.
                        if (!noPermissions.isEmpty()) {
                            ActivityCompat.requestPermissions(DaemonActivity.this, noPermissions.toArray(new String[0]), 10501);
                        }
                    }
                }));
    }

    @Override
    public void onDestroy() {
        if (subscribe != null) {
            // Disposed before super.onDestroy so that pending extraction or permission callbacks
            // cannot call into a destroyed activity.
            subscribe.dispose();
        }
        super.onDestroy();
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Only the first "onPageFinished" starts the timer; every message is still forwarded to
        // super.
        if (!isPageFinished && "onPageFinished".equals(id)) {
            // Emits 0 through 19, the first immediately and then one per second, so the observer
            // gets 20 ticks over about 19 seconds.
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(20)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new WebFinishedObserver(appView.getView(), subscribe));
            isPageFinished = true;
        }
        return super.onMessage(id, data);
    }
}
