/*
 * Typed getters and setters over one SharedPreferences, each bound to a fixed key. Setters use
 * apply, so the value changes in memory at once and reaches disk in the background.
 */
package com.zalrevio.core.utils;

import android.content.SharedPreferences;

/**
 * The web host's settings, read through {@link PrefsHelper#getPrefs}.
 */
public class AppPrefs {

    private final SharedPreferences sp;

    public AppPrefs(SharedPreferences sp) {
        this.sp = sp;
    }

    public String getLocalWebVersion() {
        // An empty string means no web version has been stored.
        return sp.getString("localWebVersion", "");
    }

    public void setLocalWebVersion(String version) {
        sp.edit().putString("localWebVersion", version).apply();
    }

    public boolean isOpenSplash() {
        // Defaults to true, so the splash shows until something turns it off.
        return sp.getBoolean("openSplash", true);
    }

    public void setOpenSplash(boolean open) {
        sp.edit().putBoolean("openSplash", open).apply();
    }

    public String getAdsPath() {
        return sp.getString("adsPath", "");
    }

    public String getAdsConfig() {
        // The default "{}" is valid JSON, so callers can parse it without a null check.
        return sp.getString("adsConfig", "{}");
    }

    public void setOpenSentry(boolean open) {
        sp.edit().putBoolean("openSentry", open).apply();
    }

    public void setSentryInfo(boolean info) {
        sp.edit().putBoolean("sentryInfo", info).apply();
    }

    public void setBusinessID(String businessID) {
        sp.edit().putString("businessID", businessID).apply();
    }

    /** A push message clicked while no page listened; handed to the page when it listens. */
    public String getPushData() {
        return sp.getString("pushData", "");
    }

    public void setPushData(String pushData) {
        sp.edit().putString("pushData", pushData).apply();
    }
}
