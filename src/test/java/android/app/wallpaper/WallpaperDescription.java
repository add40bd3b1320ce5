package android.app.wallpaper;

/**
 * Stand-in for an SDK 36 class: Robolectric 4.18.1's ShadowWallpaperManager names it in its
 * methods, and without it WallpaperManager can't load on SDK 35, whose android-all lacks it.
 */
public final class WallpaperDescription {
}
