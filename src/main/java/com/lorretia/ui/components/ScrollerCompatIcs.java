/*
 * Static helper that reports a Scroller's current velocity, annotated as needing Ice Cream
 * Sandwich or later.
 */
package com.lorretia.ui.components;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scrollerCompat) {
        return scrollerCompat.getCurrVelocity();
    }
}
