/*
 * Starts an intent from an activity through one static entry point.
 */
package com.elnorix.PlantsHDWallpaperG;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {
    private ActivityNavigator() {
    }

    /**
     * AndromoActivity's Up handling starts the parent screen through this call.
     */
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
