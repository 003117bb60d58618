/*
 * drawable looks the name up through ResFinder with the application from APPContext, so
 * APPContext.init must have run.
 */
package com.zalrevio.core.util;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.utils.ResFinder;

/**
 * Resource ids by name in the app's package; 0 when the app holds none.
 */
public class ResourceUtils {

    public static int drawable(String name) {
        return ResFinder.id(APPContext.get(), name, "drawable");
    }
}
