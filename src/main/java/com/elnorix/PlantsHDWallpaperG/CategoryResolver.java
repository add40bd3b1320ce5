/*
 * Reads the device's screen-size category from the current configuration.
 */
package com.elnorix.PlantsHDWallpaperG;

import android.content.Context;
import android.content.res.Configuration;

public final class CategoryResolver {
    private CategoryResolver() {
    }

    /**
     * @return the screen-size category of the configuration (Configuration.SCREENLAYOUT_SIZE_*)
     */
    public static int resolve(Context context) {
        // The mask keeps only the size bits, dropping the other flags packed into the same
        // screenLayout int.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
