package com.elnorix.PlantsHDWallpaperG;

public final class FeatureFlags {
    private FeatureFlags() {
    }

    // The photo context menu offers "set as wallpaper"
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
