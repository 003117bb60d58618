/*
 * Reads the resource on every call and scans NAMES in order; callers use the index to pick the
 * matching part of a colon-joined setting.
 */
package com.zalrevio.core.utils;

import com.zalrevio.core.APPContext;

/**
 * The build environment the app was packed for, named by the string resource "build_env". Settings
 * that differ per environment are written as four values joined by ":", in the order of NAMES.
 */
public final class BuildEnv {

    private static final String[] NAMES = {"dev", "test", "beta", "release"};

    private BuildEnv() {
    }

    /**
     * @return the environment's position in NAMES; release when the name is not one of them
     */
    public static int index() {
        // Example: "beta" gives 2; any other value, such as "prod", gives 3, release.
        String env = ResFinder.string(APPContext.get(), "build_env");
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(env)) {
                return i;
            }
        }
        return NAMES.length - 1;
    }
}
