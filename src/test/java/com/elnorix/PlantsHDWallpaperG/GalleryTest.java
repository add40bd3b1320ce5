/*
 * Robolectric tests of the gallery screen and its photo screen, drawn with native graphics so
 * decoded bitmaps can be compared pixel by pixel. Each test launches the app as the launcher would
 * and checks the grid layout, the tap that opens one photo, and the Up arrow. Shown images are
 * compared with bitmaps decoded straight from the assets under PHOTO_FOLDER.
 */
package com.elnorix.PlantsHDWallpaperG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Asset folder shared with PhotoMenuTest; Gallery58475_Content builds the same prefix.
     */
    static final String PHOTO_FOLDER = "Gallery58475/gallery_463290_333925_58475/";

    /**
     * Decodes an asset as ThumbnailLoadTask does, giving the reference bitmap for sameAs
     * comparisons.
     */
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
        assertTrue(recycler.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery58475_photo_index_files);
        // One child per photo needs every thumbnail laid out at once, since RecyclerView creates
        // children only for visible items.
        assertEquals(photos.length, recycler.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getLayoutParams().width);
            assertEquals(80, thumbnail.getLayoutParams().height);
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // The photo name is the failure message, so a mismatch names its file.
            assertTrue(photos[i], shown.sameAs(asset(gallery.getResources(), PHOTO_FOLDER + photos[i])));
        }
    }

    @Test
    public void tapOnThumbnailOpensThatPhotoWhole() throws Exception {
        Activity gallery = AppLauncher.start().get();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        AppLauncher.awaitThumbnails(recycler);
        // Child 1 is the second thumbnail, so index_position is expected to be 1.
        recycler.getChildAt(1).performClick();

        // Robolectric records started activities instead of launching them, so the photo screen is
        // built here from the recorded intent.
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery58475_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        Activity content = Robolectric.buildActivity(Gallery58475_Content.class, opened).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        // The full photo also loads through an AsyncTask, so the looper is idled until it appears.
        AppLauncher.idleUntil(() -> photo.getDrawable() != null);
        // The photo screen reads the photo_files array, while thumbnails were checked against
        // photo_index_files.
        String[] photos = content.getResources().getStringArray(R.array.Gallery58475_photo_files);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(asset(content.getResources(), PHOTO_FOLDER + photos[1])));
    }

    @Test
    public void upArrowOfPhotoGoesToGalleryWhichHasNone() throws Exception {
        Activity gallery = AppLauncher.start().get();
        // The gallery shows no Up arrow: no toolbar child is an ImageButton.
        assertNull(upArrow(gallery));

        Intent intent = new Intent(gallery, Gallery58475_Content.class).putExtra("index_position", 2);
        Activity content = Robolectric.buildActivity(Gallery58475_Content.class, intent).setup().get();
        // The arrow exists only while isParentReachable holds, that is while the app theme is
        // material; clicking it sends android.R.id.home.
        upArrow(content).performClick();
        assertEquals(Gallery58475.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        // The photo screen finishes after starting the gallery with CLEAR_TOP, so it is not left
        // on the stack.
        assertTrue(content.isFinishing());
    }

    /**
     * Toolbar shows its Up button as an ImageButton child; the first one found is taken as that
     * button.
     */
    private static View upArrow(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }
}
