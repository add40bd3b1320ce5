package com.elnorix.PlantsHDWallpaperG;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an asset into the ImageLoader's cache off the main thread, then shows it in the view if the
 * view's tag still names that path (a recycled view may have been bound to another photo since).
 */
public class ThumbnailLoadTask extends AsyncTask<ImageLoader, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final Resources resources;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        resources = imageView.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(ImageLoader... loaders) {
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            loaders[0].put(path, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
