package com.elnorix.PlantsHDWallpaperG;

import android.app.Activity;

public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    // The "set as" chooser is used only where the platform offers it
    public static boolean isChooserForced() {
        return false;
    }

    // No other way of setting the wallpaper is installed, so it is set directly
    public static boolean hasFallbackHandler() {
        return false;
    }

    public static void handleFallback(Activity activity) {
    }
}
