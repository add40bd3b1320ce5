/*
 * Shows one gallery photo full size, with an Up arrow back to the gallery. After AndromoActivity's
 * onCreate sets the layout and toolbar, this class titles the toolbar and picks the file by the
 * index_position extra. The drawable comes from ImageLoader's cache, or else a ThumbnailLoadTask
 * decodes the asset in the background and shows it if the view's tag still names that path.
 */
package com.elnorix.PlantsHDWallpaperG;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the photo at the index_position extra whole; its parent screen is the gallery.
 */
public class Gallery58475_Content extends AndromoActivity {
    /**
     * Holds no state of its own and only reads the app_theme string, so one instance serves every
     * screen.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery58475_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{"com.elnorix.PlantsHDWallpaperG.Gallery58475"};
    }

    @Override
    protected boolean isParentReachable() {
        // As in the gallery, the parent screen can be reached only when the material theme is enabled.
        return themeHelper.isThemeEnabled(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery58475_activity_title);

        String[] photoFiles = getResources().getStringArray(R.array.Gallery58475_photo_files);
        // A missing extra gives index 0, the first photo; the index is used on the photo_files
        // array as it is, unchecked.
        String imageFile = "Gallery58475/gallery_463290_333925_58475/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);
        // The tag is set before the lookup so that a background load finishing later finds this
        // view still waiting for this path.
        photo.setTag(imageFile);
        BitmapDrawable drawable = ImageLoader.getInstance(this).getDrawable(imageFile, new ThumbnailLoadTask(photo, imageFile));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail_main);
    }
}
