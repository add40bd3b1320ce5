package com.elnorix.PlantsHDWallpaperG;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Keeps the drawables loaded from the assets, by asset path, in a cache of an eighth of the app's
 * memory class.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(int cacheBytes) {
        cache = new LruCache<String, BitmapDrawable>(cacheBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            instance = new ImageLoader(am.getMemoryClass() * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * @return the cached drawable of the asset at path, or null while the task loads it
     */
    public BitmapDrawable getDrawable(String path, ThumbnailLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            task.execute(this);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
