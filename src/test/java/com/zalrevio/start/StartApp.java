package com.zalrevio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.mobilecheckroom.LogoActivity;
import com.zalrevio.mobilecheckroom.R;
import com.zalrevio.testing.WebHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as the launcher does, follows each screen it opens and prints what
 * each shows; then starts it a second time. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("== first start");
        launch();
        System.out.println("== second start");
        launch();
    }

    private void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zalrevio.mobilecheckroom", LogoActivity.class.getName());
        Activity activity = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
        while (activity != null) {
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
            if (activity instanceof DaemonActivity) {
                DaemonActivity host = (DaemonActivity) activity;
                WebHost.waitFor(() -> WebHost.loadedUrl(host) != null);
                print(activity);
                System.out.println("   page loaded: " + WebHost.loadedUrl(host));
                return;
            }
            print(activity);
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
            if (pager != null) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                print(activity);
                System.out.println("   (tap tasteBtn)");
                activity.findViewById(R.id.tasteBtn).performClick();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    classOf(next), next).setup().get();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("-> " + activity.getClass().getSimpleName() + "  texts: [" + texts + "]");
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() > 0 ? ", " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
