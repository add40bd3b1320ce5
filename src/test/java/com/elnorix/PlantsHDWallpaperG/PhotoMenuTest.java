/*
 * Robolectric tests of the long-press menu on gallery thumbnails: setting a photo as wallpaper,
 * the storage permission around it, and sharing. Before each test a provider is registered under
 * the media store authority, so rows are found and added by file path, and the gallery is launched
 * fresh. Helpers long-press a thumbnail, pick a menu entry by title, press rationale buttons and
 * read the intent the gallery started.
 */
package com.elnorix.PlantsHDWallpaperG;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMenuTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder in the public Pictures directory where the wallpaper copies are expected.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Plants HD Wallpaper G");
    private Activity gallery;
    private RecyclerView recycler;
    private MediaStoreByPath mediaStore;

    /**
     * The media store as the app uses it, with rows found and added by their file path (_data),
     * which Robolectric's FakeMediaProvider refuses to take.
     */
    public static class MediaStoreByPath extends ContentProvider {
        /**
         * A path's row id is its index plus one, so ids agree with what insert returns.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the first selection argument is read, as the file path; a match gives one row
            // holding its id in the projection's column, no match an empty cursor.
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // Returning the new size as id keeps ids in line with query's index plus one.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void startGallery() throws Exception {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registered under MediaStore.AUTHORITY so the app's media store calls reach this
        // provider.
        mediaStore = Robolectric.buildContentProvider(MediaStoreByPath.class).create(media).get();
        gallery = AppLauncher.start().get();
        recycler = gallery.findViewById(R.id.recycler);
    }

    private AlertDialog longPress(int position) {
        recycler.getChildAt(position).performLongClick();
        // The latest dialog is the context menu that the long press just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int position, int titleId) {
        ListView list = longPress(position).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by their string form against the title text.
            if (gallery.getString(titleId).equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
    }

    private static void clickRationaleButton(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs what the button posted to the main looper before the test checks results.
        shadowOf(getMainLooper()).idle();
    }

    private byte[] photoBytes(int position) throws Exception {
        String name = gallery.getResources().getStringArray(R.array.Gallery58475_photo_files)[position];
        try (InputStream in = gallery.getAssets().open(GalleryTest.PHOTO_FOLDER + name)) {
            // Raw asset bytes, since the copy is expected to match the file exactly rather than a
            // re-encoded bitmap.
            return in.readAllBytes();
        }
    }

    private Intent startedChooser(String action) {
        // Consumes the next recorded start, so each call checks a newer one.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real intent in EXTRA_INTENT; its action tells set-as from share.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    @Test
    public void longPressShowsTitledMenuWithWallpaperAndShareForThatPosition() {
        AlertDialog menu = longPress(3);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        // Wallpaper is in group 1 and share in group 3, both with the long-pressed position, 3, as
        // item id.
        int[][] expected = {{1, R.string.photo_context_menu_wallpaper}, {3, R.string.photo_context_menu_share}};
        for (int i = 0; i < 2; i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            assertEquals(expected[i][0], item.getGroupId());
            assertEquals(3, item.getItemId());
            assertEquals(gallery.getString(expected[i][1]), item.getTitle());
        }
    }

    @Test
    public void setAsWallpaperCopiesPhotoUnderFreeNameAndOpensSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // wallpaper1.jpg is in the media store already (row 1): it is looked up, wallpaper.jpg is added (row 2)
        mediaStore.paths.add(new File(folder, "wallpaper1.jpg").getPath());
        // Each pair is the expected file name and the media store id its Uri should end with, for
        // two successive choices.
        String[][] copies = {{"wallpaper.jpg", "2"}, {"wallpaper1.jpg", "1"}};
        for (String[] expected : copies) {
            choose(2, R.string.photo_context_menu_wallpaper);
            File copy = new File(folder, expected[0]);
            assertArrayEquals(photoBytes(2), Files.readAllBytes(copy.toPath()));
            // The last broadcast sent must ask the media scanner to index the new copy.
            Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(copy.getPath(), scan.getData().getPath());
            assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, expected[1]),
                    startedChooser(Intent.ACTION_ATTACH_DATA).getData());
        }
        // Only wallpaper.jpg was inserted; wallpaper1.jpg was found, not added again.
        assertEquals(2, mediaStore.paths.size());
    }

    @Test
    public void rationaleOkAsksForStorageWithCode2AndCancelDoesNothing() {
        // With the rationale forced on, choosing the wallpaper entry shows the rationale dialog
        // before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        choose(0, R.string.photo_context_menu_wallpaper);
        clickRationaleButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves no permission request recorded.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(0, R.string.photo_context_menu_wallpaper);
        clickRationaleButton(DialogInterface.BUTTON_POSITIVE);
        // OK requests the storage permission with code 2, the code the results below are sent
        // with.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void permissionResultSetsWallpaperOnlyOnGrant() throws Exception {
        // Without the permission and with no rationale, choosing asks for it at once.
        choose(1, R.string.photo_context_menu_wallpaper);
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Consumes a start recorded before the results, so the later null check sees only starts
        // they cause.
        shadowOf(gallery).getNextStartedActivity();
        String[] permissions = {STORAGE};
        // A denial and an empty result, as from a cancelled request, must both leave nothing
        // copied or started.
        gallery.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        gallery.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(folder, "wallpaper.jpg").exists());

        // Only an explicit grant copies position 1's photo and opens the set-as chooser.
        gallery.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(photoBytes(1), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
        startedChooser(Intent.ACTION_ATTACH_DATA);
    }

    @Test
    public void withoutSetAsAppWallpaperIsSetDirectlyAndChangeShowsToastOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With checkActivities on, starting an intent that no activity handles throws, so the
        // wallpaper is expected to be set directly.
        shadowOf(app).checkActivities(true);
        choose(4, R.string.photo_context_menu_wallpaper);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        // Position 4 is expected to be palm.jpg; the system wallpaper must hold its pixels.
        assertTrue(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM)
                .sameAs(GalleryTest.asset(gallery.getResources(), GalleryTest.PHOTO_FOLDER + "palm.jpg")));

        // Two change broadcasts must give a single toast with the success message.
        for (int i = 0; i < 2; i++) {
            gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStreamsThePhotoThroughTheAppsProvider() throws Exception {
        choose(5, R.string.photo_context_menu_share);
        // The shared Uri is served by the app's provider, so reading it returns the asset's raw
        // bytes.
        Uri stream = startedChooser(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(photoBytes(5), in.readAllBytes());
        }
        try {
            // An extra segment names a path with no asset behind it, which must fail with
            // FileNotFoundException.
            app.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            fail("a Uri naming no asset opened");
        } catch (FileNotFoundException expected) {
        }
    }
}
