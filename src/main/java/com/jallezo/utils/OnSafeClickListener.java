/*
 * Ignores any click that comes less than minInterval milliseconds after the last accepted click.
 * Only accepted clicks reach onSafeClick.
 */
package com.jallezo.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnSafeClickListener implements View.OnClickListener {
    private final long minInterval;
    private long lastClickTime = 0;

    public OnSafeClickListener(long minInterval) {
        this.minInterval = minInterval;
    }

    @Override
    public final void onClick(View v) {
        // Uses uptime, so changes to the wall clock can't block or unblock clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < minInterval) {
            return;
        }

        lastClickTime= SystemClock.elapsedRealtime();
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
