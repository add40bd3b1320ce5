/*
 * Exposes the app's bundled assets read-only through content Uris: the Uri path, minus its leading
 * slash, is opened as an asset file descriptor. Query, insert, delete and update do nothing, and
 * every Uri is typed as JPEG.
 */
package com.elnorix.PlantsHDWallpaperG.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the asset named by the Uri's path (content://<authority>/<path relative to assets>), so
 * that the app receiving a shared photo can read it.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // getPath begins with a slash, so /Gallery58475/a.jpg becomes Gallery58475/a.jpg, relative
        // to the assets root.
        String assetPath = uri.getPath().substring(1);
        try {
            // openFd works only for assets stored uncompressed in the package.
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            // Readers such as ContentResolver.openInputStream expect FileNotFoundException for a
            // missing file, so the IOException is rethrown as one.
            throw new FileNotFoundException("No asset " + assetPath);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
