package com.zalrevio;

import android.app.Activity;

/**
 * Base class of the app's own screens.
 */
public class MActivity extends Activity {
}
