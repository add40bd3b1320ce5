/*
 * One-method callback taking a photo index to open its detail activity.
 */
package com.elnorix.PlantsHDWallpaperG;

public interface PhotoClickListener {
    void openDetailActivity(int index);
}
