/*
 * Shows the gallery's photos, stored in the app's assets, as a scrolling grid of square
 * thumbnails. Tapping a thumbnail opens a detail screen, and a long press opens a menu to set that
 * photo as the wallpaper or share it. The adapter reads thumbnail file names from a string array
 * and its holders report taps and build the menu. Each menu item's id is the adapter position and
 * its group id picks the action, which onContextItemSelected decodes. A wallpaper request first
 * checks the storage write permission and saves the position in a field, so the permission
 * callback can resume. It then copies the asset to the public Pictures folder, registers it with
 * the media store and offers a chooser, or falls back to WallpaperManager. A receiver registered
 * in onCreate and removed in onDestroy shows a toast after a direct set, using the shared
 * wallpaperPending flag.
 */
package com.elnorix.PlantsHDWallpaperG;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery58475 extends AndromoActivity implements PhotoClickListener {
    // Feature flags for the photo context menu entries
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Gates the share menu entry and the share branch of onContextItemSelected; the holder
     * attaches a context menu listener only if this or wallpaperEnabled is true.
     */
    private static boolean shareEnabled = true;
    /**
     * Shared by all instances; here it is only asked whether the "material" theme is enabled, in
     * isParentReachable.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    /**
     * Created in onCreate only when the layout contains the recycler view; otherwise it stays
     * null.
     */
    PhotoAdapter photoAdapter;
    /**
     * Chosen from layoutMode in onCreate, either a grid of spanCount columns or a linear list.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    // Request code used when asking for the storage permission
    int permissionRequestCode;
    // Selected image position
    private int selectedPosition;

    // Resolved category, -1 until known
    int resolvedCategory = -1;

    private int pendingIndex = -1;
    // Display info toast message after wallpaper is changed. Checked in the broadcast receiver onReceive()
    private boolean wallpaperPending = false;

    // Display info toast message after wallpaper is changed
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    // Custom thumbnail size
    private int thumbnailSize = 0;
    // Number of columns to show
    private int spanCount = 0;
    // Layout manager type
    // 0 = linear (row)
    // 1 = grid (column)
    private int layoutMode = 1;

    /**
     * Called by a ThumbnailHolder with the tapped adapter position. The position travels as the
     * "index_position" extra to the detail screen.
     */
    @Override
    public final void openDetailActivity(int index) {
        try {
            // The detail activity is looked up by name at run time; if that class cannot be
            // loaded, the exception is ignored and the tap does nothing.
            Class<?> activityClass = Class.forName("com.elnorix.PlantsHDWallpaperG" + ".Gallery58475_Content");
            Intent intent = new Intent(Gallery58475.this, activityClass);
            // FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities above an existing detail
            // screen in the task, instead of stacking a second copy on them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery58475_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent screens are named by a string resource array rather than in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Up-navigation to a parent is allowed only when the theme helper reports the "material"
        // theme as enabled for this activity.
        return themeHelper.isThemeEnabled(this, "material");
    }

    /**
     * Method inherited from Andromo - it's used for determining if detail activity or not.
     *
     * @return Boolean indicating if current instance is a detail-activity
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Method inherited from Andromo - it's used for determining if toolbar is used or not.
     *
     * @return Boolean indicating if current instance uses a toolbar
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Menu items built in ThumbnailHolder.onCreateContextMenu carry the adapter position as item
     * id, with group 1 for wallpaper and 3 for share. Group 2 is consumed without action, and any
     * other group falls through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Filter out main photo context menu from other custom context menus
        int selectedPhotoIndex = item.getItemId();
        // Photo menu entries carry the adapter position as their item id. Items with
        // RecyclerView's NO_POSITION go to the superclass instead.
        if (selectedPhotoIndex == RecyclerView.NO_POSITION) {
            // Other context menus handled by the superclass are passed on unchanged.
            return super.onContextItemSelected(item);
        }

        // Handle properly each item group (wallpaper, share)
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The code is stored so that the rationale dialog's positive button requests
                    // with the same code that onRequestPermissionsResult matches in its case 2.
                    permissionRequestCode = 2;
                    // The permission request answers asynchronously through
                    // onRequestPermissionsResult, which gets no menu item, so the position has to
                    // be kept in this field until then.
                    selectedPosition = selectedPhotoIndex;
                    boolean isPermissionGranted = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    // With the permission already held, the wallpaper flow starts at once and no
                    // dialog is shown.
                    if (isPermissionGranted) {
                        setAsWallpaper(selectedPosition);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Android reports that a rationale should be shown after the user has
                        // denied the request once. A dialog explains why; OK requests the
                        // permission again and Cancel leaves everything as is.
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int btn) {
                                switch (btn) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery58475.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                    } else {
                        // This covers a first request, and also the case where the user chose not
                        // to be asked again, in which Android answers with a denial. The literal 2
                        // equals permissionRequestCode.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                }
                // The event is consumed even when wallpapers are disabled, so the superclass never
                // sees group 1.
                return true;
            case 2:
                return true;
            case 3:
                // Stays null unless sharing is enabled and the photo has a path, in which case no
                // chooser is started.
                Intent shareIntent = null;
                if (shareEnabled) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    String photoPath = getPhotoPath(selectedPhotoIndex);
                    if (photoPath != "") {
                        // The content URI's path is the asset-relative photo path, so the provider
                        // registered under this authority can serve the asset directly. For file
                        // entry "a.jpg" the path ends in
                        // "Gallery58475/gallery_463290_333925_58475/a.jpg".
                        String uriCompatibleAssetsPath = "content://com.elnorix.PlantsHDWallpaperG.provider.FileAssetProvider/" + photoPath;
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriCompatibleAssetsPath));
                        // The system chooser lists the apps that accept ACTION_SEND with a JPEG
                        // stream, titled with share_using.
                        shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                    }
                }
                // Both outcomes report the item as handled.
                if (shareIntent != null) {
                    startActivity(shareIntent);
                    return true;
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register receiver to get notified when wallpaper is changed, so we can display a toast message
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every creation and paired with unregisterReceiver in onDestroy. Without
        // that pairing Android reports a leaked receiver when the activity is destroyed.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Resolve category if not known yet
        if (resolvedCategory == -1) {
            // Resolved once per instance; the -1 sentinel keeps a known value from being resolved
            // again.
            resolvedCategory = CategoryResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery58475_activity_title);
        // The grid setup is skipped entirely when the layout has no view with this id, and the
        // adapter then stays null.
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Start from a third of the shorter screen side. On a 1080×1920 portrait screen this
            // gives min(360, 640) = 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Integer division truncates, so a partial column is counted separately below. On a
            // 1920×1080 landscape screen: the size is min(640, 360) = 360, and 1920 / 360 = 5.
            spanCount = display.getWidth() / thumbnailSize;
            // The column count rounds up when the width is not an exact multiple. In the landscape
            // example 5 < 5.33, so it becomes 6 columns; in the portrait example 3 < 3.0 is false
            // and it stays 3.
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount++;
            }
            // The size is shrunk so the columns fill the width: 1920 / 6 = 320 in landscape, and
            // 1080 / 3 = 360 in portrait. Any remainder of the integer division is left unused.
            thumbnailSize = display.getWidth() / spanCount;

            // Improve performance if we know that changes in content
            // do not change the layout size of view
            recyclerView.setHasFixedSize(true);

            // With layoutMode at its initial value 1, a grid of spanCount columns is built; 0 and
            // any other value give a single-column linear list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is passed as the click listener, so a thumbnail tap ends up in
            // openDetailActivity.
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing is added only between grid cells, with 4.0F passed to the decoration; the
            // linear list gets none.
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // Append content ad
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The content ad goes into the contentAdLayout container both here and in onDelayedAdLoad.
        AdHelper.loadContentAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load content ad delayed
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // Runs when the superclass signals a delayed ad load, filling the same container as
        // onCreate.
        AdHelper.loadContentAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        // Remove wallpaper changer receiver
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; once removed, no toast can appear for
        // this instance.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the storage request made from the wallpaper menu, is handled here; other
        // codes go to the superclass.
        switch (requestCode) {
            case 2:
                // An empty result array happens when the request is interrupted. Then, as on a
                // denial, nothing happens and the user has to pick the menu entry again.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Resumes with the position saved in onContextItemSelected before the
                        // permission was requested.
                        setAsWallpaper(selectedPosition);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Every screen of this class uses the photo_index_main layout, which has to contain the
        // recycler and contentAdLayout ids looked up in onCreate.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Static, so it holds no hidden reference to the activity; taps reach the activity only
     * through the PhotoClickListener it is given.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Thumbnails come from this array, while getPhotoPath looks positions up in
         * Gallery58475_photo_files. Both arrays must list the photos in the same order, or a tap
         * acts on a different photo than the one shown.
         */
        int photoFilesArrayId = R.array.Gallery58475_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        private PhotoClickListener listener;
        /**
         * One loader is obtained per context through getInstance and is shared by every bind.
         */
        private ImageLoader imageLoader = null;

        public PhotoAdapter(Context context, int size, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // The array is read once here, so the item count stays fixed for the adapter's
            // lifetime.
            photoFiles = resources.getStringArray(photoFilesArrayId);
            thumbnailSize = size;
            listener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Builds the asset-relative path from the file name, e.g. "x.jpg" becomes
         * "Gallery58475/gallery_463290_333925_58475/x.jpg", and asks the image loader for it.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
            if (holder != null) {
                // Full path required by image-loader and arrays.xml is relative to 'assets' folder
                String imageFile = "Gallery58475/gallery_463290_333925_58475/" + photoFiles[position];

                if (holder.thumbnail != null) {
                    ThumbnailLoadTask task = new ThumbnailLoadTask(holder.thumbnail, imageFile);
                    // The tag is set to the path before the lookup. If the loader returns a ready
                    // drawable, it is shown at once and the tag is cleared. Otherwise the view
                    // keeps the tag and the image is left to the task passed to getDrawable.
                    holder.thumbnail.setTag(imageFile);
                    BitmapDrawable drawable = imageLoader.getDrawable(imageFile, task);
                    if (drawable != null) {
                        holder.thumbnail.setImageDrawable(drawable);
                        holder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each entry is inflated from index_grid_entry, and the holder sizes its thumbnail to
            // the shared thumbnailSize.
            View photoItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(photoItem, thumbnailSize, listener);
        }

        /**
         * Reads the outer activity's static flags to decide whether long presses open a menu and
         * which entries it lists.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View view, int thumbnailSize, PhotoClickListener listener) {
                super(view);
                clickListener = listener;

                // Add on-click listener
                view.setOnClickListener(this);

                // Show context menu only if wallpaper or share is enabled
                if (wallpaperEnabled || shareEnabled) {
                    // With both actions disabled, no listener is set, so a long press shows no
                    // menu.
                    view.setOnCreateContextMenuListener(this);
                }

                // Store reference to the thumbnail ImageView and resize it
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail becomes a square, thumbnailSize pixels wide and high, e.g.
                    // 360×360 in the portrait example from onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // updating; it is passed on as is.
                    int index = getAdapterPosition();
                    clickListener.openDetailActivity(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is stored as each item's id, and the group ids 1 (wallpaper) and 3
                // (share) tell onContextItemSelected which action was chosen.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Android sends this broadcast for every wallpaper change. Only a change after this
            // activity's direct setStream call sets the flag and so shows the toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // The flag is cleared so each direct set shows a single toast.
                wallpaperPending = false;
            }
        }
    }

    private Uri prepareWallpaperUri(int index, boolean isWallpaperMode) {
        File outputFile = null;
        String imagePath = getPhotoPath(index);
        Uri fileUri, outputUri = null;

        // Only continue if the photo path is known
        if (imagePath != "") {

            fileUri = Uri.parse(imagePath);
            if (fileUri != null) {

                // The file name is the last path segment, e.g. "…/p1.jpg" gives "p1.jpg", and the
                // extension starts at its last dot, ".jpg".
                String fileName = fileUri.getLastPathSegment();
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                // In wallpaper mode the copy is renamed to "wallpaper" with the original
                // extension, so "p1.jpg" is saved as "wallpaper.jpg", or with a number if that
                // name is taken.
                if (isWallpaperMode) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // Prepare output file
                File outputFileDir;
                // The public Pictures directory API exists from API level 8 (Froyo); older devices
                // build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // New method for modern devices
                    outputFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Plants HD Wallpaper G");
                } else {
                    // Hardcoded path to the Pictures folder
                    outputFileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Plants HD Wallpaper G");
                }

                // mkdirs creates the whole chain of missing parent folders in one call.
                if (!outputFileDir.exists()) {
                    outputFileDir.mkdirs();
                }

                String outputFilePath = outputFileDir.getAbsolutePath();
                if (outputFilePath != null) {
                    outputFilePath = uniqueFilePath(outputFilePath, fileName, fileExtension);
                }
                if (outputFilePath != null) {
                    outputUri = Uri.parse(outputFilePath);
                    if (outputUri != null) {
                        outputFile = new File(outputUri.getPath());
                    }
                }

                // Copy file to new location if all previous steps were successful
                if (outputFile != null) {

                    // Copy to new location and ask the media scanner to pick up the file
                    try {
                        AssetManager am = getResources().getAssets();
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. A compressed asset makes it throw FileNotFoundException, an
                        // IOException caught below.
                        AssetFileDescriptor afd = am.openFd(imagePath);
                        copyAssetToFile(afd, outputFile);
                        // The scan request makes Android's media scanner index the new file. It
                        // runs asynchronously, so setAsWallpaper may not find the media store row
                        // yet and then inserts one itself.
                        Intent callMediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
                        this.sendBroadcast(callMediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so the caller finds no file and starts nothing
                        outputFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        // Return file Uri of the copy
        return outputUri;
    }

    /**
     * Generates unique file path, if specified file name already exists
     *
     * @param outputFilePath Desired output file path
     * @param newName        Desired file name
     * @param newExtension   Desired file extension
     * @return file:// path, modified if needed in order to resolve file name conflict
     */
    private static String uniqueFilePath(String outputFilePath, String newName, String newExtension) {
        String newFilename = newName + newExtension;
        File f = new File(outputFilePath, newFilename);
        int c = 0;
        // The loop ends only when a free name is found, so the result never names an existing file
        // at the moment it is checked.
        while (f.exists()) {
            newFilename = newName + (++c) + newExtension;
            f = new File(outputFilePath, newFilename);
        }
        return "file://" + outputFilePath + File.separator + newFilename;
    }

    /**
     * Streams the asset into dst in 8 KiB chunks. Any IOException is rethrown, so
     * prepareWallpaperUri can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File dst) throws IOException {

        // Create in and out streams (src & dst)
        final int BUFFER_SIZE = 8 * 1024;
        InputStream in = null;
        OutputStream out = null;

        // Try copying from one stream to another
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int n;
            // read returns -1 at end of stream, and only the n bytes actually read are written, so
            // a short final chunk is not padded.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Ensure that streams will be closed regardless what happens
            try {
                // Closing the buffered output stream flushes its last buffered bytes, so the file
                // is complete only after this finally block runs.
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a position to its asset-relative path through the Gallery58475_photo_files array. An
     * empty entry gives "", which every caller treats as "no photo" and skips. The index must be a
     * valid position in that array.
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery58475_photo_files);
        if (photoFiles[index] != "") {
            photoPath = "Gallery58475/gallery_463290_333925_58475/" + photoFiles[index];
        }
        return photoPath;
    }

    /**
     * On API level 9 (Gingerbread) and later, or when WallpaperHelper forces the chooser, the
     * photo is copied, registered in the media store and offered to other apps. On older devices
     * without the forced chooser, the asset is streamed directly into WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserForced()) {
                String imagePath;

                // Let the user pick an app that sets the wallpaper
                if (wallpaperEnabled) {
                    imagePath = getPhotoPath(index);
                    Uri outputUri = null;
                    if (imagePath != "") {
                        // The copy made in wallpaper mode is named wallpaper.<ext> in the public
                        // Pictures folder.
                        outputUri = prepareWallpaperUri(index, wallpaperEnabled);

                        // Look up the copied file in the media store, or add it there
                        Intent intent = null;
                        File file = new File(outputUri.getPath());
                        String filePath = file.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // The copy is looked up by an exact match on the media store's DATA
                        // column, which holds the absolute file path.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // A found row gives a content Uri ending in its id, e.g. id 42 gives
                            // EXTERNAL_CONTENT_URI + "/42".
                            outputUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            // If no row exists yet, for example because the scanner has not run, a
                            // row holding only the path is inserted and its Uri is used.
                            outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            outputUri = null;
                        }
                        // The cursor is closed whichever branch ran; the insert goes through a
                        // separate resolver call.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // With no media store Uri, neither the chooser nor the direct fallback
                        // runs.
                        if (outputUri != null) {
                            // Show intent chooser for setting wallpaper
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // ACTION_ATTACH_DATA with an image type lists the apps that can use
                            // the image, such as a wallpaper picker. The "mimeType" extra repeats
                            // the type for receivers that read it from the extras.
                            intent.setDataAndType(outputUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // These flags give the app the user picks access to the media store
                            // Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            // FLAG_ACTIVITY_NEW_TASK is added to the chooser intent itself, after
                            // wrapping, so it applies to the activity actually started.
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                // No app can handle the chooser intent
                                if (WallpaperHelper.hasFallbackHandler()) {
                                    // When no activity can take the chooser, the helper's fallback
                                    // is used if one exists; otherwise the wallpaper is set
                                    // directly below.
                                    WallpaperHelper.handleFallback(this);
                                } else {

                                    // Try setting wallpaper directly
                                    try {
                                        try {
                                            if (imagePath != "") {

                                                // Save image pending flag so we can inform user once it's done
                                                wallpaperPending = true;

                                                // Set wallpaper directly from the asset
                                                InputStream in = getResources().getAssets().open(imagePath);
                                                // The flag set just above is raised before
                                                // setStream, so the broadcast that follows a
                                                // successful set finds it and shows the toast; an
                                                // IOException resets it.
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                // setStream reads the whole asset stream into the
                                                // system wallpaper before the stream is closed.
                                                wallpaperManager.setStream(in);
                                                in.close();
                                                getActivityTitleForAnalytics();
                                            }
                                        } catch (IOException ignored) {

                                            // Reset wallpaper pending flag - something went wrong
                                            wallpaperPending = false;

                                            // Inform user that wallpaper setting has failed
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (NullPointerException ne) {
                                        // Ignore failures of the wallpaper service
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Older devices skip copying and the media store and set the wallpaper straight
                // from the asset stream.
                try {
                    String imagePath = getPhotoPath(index);
                    if (imagePath != "") {

                        // Save image pending flag so we can inform user once it's done
                        wallpaperPending = true;

                        // Set wallpaper directly from the asset
                        InputStream in = getResources().getAssets().open(imagePath);
                        // As in the fallback above, a successful setStream triggers the
                        // wallpaper-changed broadcast that the receiver turns into a toast.
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(in);
                        in.close();
                        getActivityTitleForAnalytics();
                    }
                } catch (IOException ignored) {

                    // Reset wallpaper pending flag - something went wrong
                    wallpaperPending = false;

                    // Inform user that wallpaper setting has failed
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
