package com.elnorix.PlantsHDWallpaperG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    static final String PHOTO_FOLDER = "Gallery58475/gallery_463290_333925_58475/";

    static Bitmap asset(Resources resources, String path) throws IOException {
        try (InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void launcherShowsTitleAndOneSquareThumbnailPerPhoto() throws Exception {
        Activity gallery = AppLauncher.start().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        AppLauncher.awaitThumbnails(recycler);

        assertTrue(gallery instanceof Gallery58475);
        assertEquals(gallery.getString(R.string.Gallery58475_activity_title),
                ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        // 320 px wide: thumbnails of min(320, 470) / 3 = 106 px give 3.02 columns, rounded up to 4
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery58475_photo_index_files);
        assertEquals(photos.length, recycler.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertTrue(photos[i], shown.sameAs(asset(gallery.getResources(), PHOTO_FOLDER + photos[i])));
        }
    }
}
