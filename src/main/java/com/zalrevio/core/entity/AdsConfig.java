/*
 * asInterval compares the milliseconds since lastShowTime with interval; when both fields are 0 it
 * is always true.
 */
package com.zalrevio.core.entity;

/**
 * When the ads page may show: at most once per interval (ms) since it last showed.
 */
public class AdsConfig {

    public long interval;
    public long lastShowTime;

    public boolean asInterval() {
        return System.currentTimeMillis() - lastShowTime >= interval;
    }
}
