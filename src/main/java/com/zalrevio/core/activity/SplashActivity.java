/*
 * Splash screen that DaemonActivity starts for a result. It sets its layout through ViewInjector
 * and listens on the default EventBus. When a CoreEvent with code 100 arrives, it waits two
 * seconds, then either opens the ads activity by reflection or the guide activity, and finishes
 * with RESULT_OK. Back presses are ignored, so the screen closes only through that event path. The
 * pending timer is disposed, and the EventBus registration removed, in onDestroy.
 */
package com.zalrevio.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrevio.annotation.BindLayout;
import com.zalrevio.bindview.ViewInjector;
import com.zalrevio.core.entity.AdsConfig;
import com.zalrevio.core.entity.CoreEvent;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.PrefsHelper;
import com.zalrevio.core.utils.SystemHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@BindLayout("activity_splash")
public class SplashActivity extends Activity {

    /**
     * Uses startActivityForResult so the caller receives the RESULT_OK that this screen sets when
     * it finishes.
     */
    public static void start(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, SplashActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    /**
     * Holds the two-second timer so onDestroy can cancel it if the screen closes first.
     */
    private Disposable subscribe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInjector.inject(this);
        // Registration is needed for onCoreEvent to be called; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * The empty body swallows back presses.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        if (subscribe != null) {
            subscribe.dispose();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoreEvent(CoreEvent event) {
        // Events with any other code are ignored.
        if (event.code == 100) {
            subscribe = Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            AppPrefs appPrefs = PrefsHelper.getPrefs(AppPrefs.class);
                            String path = appPrefs.getAdsPath();
                            // The ads path is taken only when a stored ads image path is set, the
                            // file exists, and asInterval() returns true. Otherwise control falls
                            // through to the guide check.
                            if (!TextUtils.isEmpty(path)) {
                                final File adsImage = new File(path);
                                if (adsImage.exists()) {
                                    AdsConfig adsConfig = GsonInit.fromJson(appPrefs.getAdsConfig(), AdsConfig.class);
                                    if (adsConfig.asInterval()) {
                                        try {
                                            // The ads activity is found by class name and its
                                            // static start(Context, File, AdsConfig, boolean) is
                                            // invoked with a null receiver. Any failure, such as
                                            // the class being absent, is only logged.
                                            Class<?> aClass = Class.forName("com.zalrevio.plugin.ads.AdsActivity");
                                            Method start = aClass.getMethod("start", Context.class, File.class, AdsConfig.class, boolean.class);
                                            start.invoke(null, SplashActivity.this, adsImage, adsConfig, false);
                                        } catch (Exception e) {
                                            Timber.e("未添加广告页插件");
                                        } finally {
                                            // The finally block sets RESULT_OK and finishes
                                            // whether or not the ads activity started. The
                                            // following return skips the guide.
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                        return;
                                    }
                                }
                            }
                            // The guide activity is started by its class name only when
                            // canLaunchGuide allows it. A failure to start it is logged, and the
                            // splash still finishes.
                            if (SystemHelper.canLaunchGuide(SplashActivity.this)) {
                                try {
                                    Intent starter = new Intent();
                                    starter.setClassName(SplashActivity.this, SystemHelper.GUIDE_ACTIVITY);
                                    startActivity(starter);
                                } catch (Exception e) {
                                    Timber.e("未添加引导页插件");
                                }
                            }
                            // RESULT_OK makes DaemonActivity go on to request permissions.
                            SplashActivity.this.setResult(RESULT_OK);
                            SplashActivity.this.finish();
                        }
                    });
        }
    }
}
