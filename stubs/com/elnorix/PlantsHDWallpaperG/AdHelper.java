package com.elnorix.PlantsHDWallpaperG;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: no ad is loaded, and the content-ad area
 * stays empty.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }
}
