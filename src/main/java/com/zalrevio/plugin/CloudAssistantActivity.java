/*
 * Has no screen of its own. On create it stores the launching Intent in preferences under
 * yzsLaunchIntent, sets the static flag, starts the app's launch activity and finishes. The flag
 * and the stored intent are left set for other code to read.
 */
package com.zalrevio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrevio.mobilecheckroom.util.PrefsUtils;

/**
 * The screen the cloud assistant opens (a link whose host is "yzs"). It records the launch, which
 * MCloudAssistant reads when the page registers or the app comes back, and opens the app.
 */
public class CloudAssistantActivity extends Activity {

    /**
     * Static, so it is shared process-wide and lost when the process ends, while the stored intent
     * outlives it.
     */
    public static boolean isFromCloudAssistantLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsUtils.putParcelableObject(this, "yzsLaunchIntent", getIntent());
        isFromCloudAssistantLaunch = true;
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // getLaunchIntentForPackage gives null when the app has no launcher activity; then only
        // finish runs.
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
