/*
 * Serves the app's bundled assets through the content provider interface, using each URI's path
 * without its leading slash as the asset name. query answers with one row holding the name, a MIME
 * type and, when it can be measured, the size. openAssetFile and openTypedAssetFile return the
 * asset's descriptor and turn an open failure into a FileNotFoundException carrying a localized
 * message. Every file is typed image/jpeg, and the write operations change nothing.
 */
package com.mivorio.dev554305.app760881;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Builds the localized failure text from the unable_to_open_file resource, formatted with the
     * URI.
     */
    private static String buildFileNotFoundMessage(Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Set in onCreate and shared by query and both open methods, so those calls depend on onCreate
     * having run first.
     */
    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Select file by URI
        String file = uri.getPath().substring(1);
        // Stays 0 when openFd fails, for example on an asset stored compressed, or when the asset
        // is empty; the cursor then leaves out the size column.
        long fileSize = 0;
        AssetFileDescriptor fd = null;

        // The descriptor is opened only to read its length and is closed in finally, so a query
        // keeps no file open; an IOException is swallowed and the size stays 0.
        try {
            if (file != null) {
                fd = assetManager.openFd(file);
                if (fd != null) {
                    fileSize = fd.getLength();
                }
            }
        } catch (IOException e) {
        } finally {
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                }
            }
        }

        MatrixCursor cursor;
        String[] cols;
        // For the path /img/a.jpg, the asset img/a.jpg is measured and the row becomes a.jpg, its
        // length, image/jpeg, a.jpg; with no length, the size entry is dropped.
        if (fileSize == 0) {
            cols = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        } else {
            cols = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
        }
        cursor = new MatrixCursor(cols);
        Object[] row;
        if (fileSize == 0) {
            row = new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() };
        } else {
            row = new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() };
        }
        cursor.addRow(row);

        return cursor;
    }

    /**
     * Returns the asset's descriptor for the caller to read and close; the mode argument is not
     * checked.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Select file by URI
        String file = uri.getPath().substring(1);
        AssetFileDescriptor descriptor = null;

        if (file == null) {
            String msg = buildFileNotFoundMessage(uri);

            throw new FileNotFoundException(msg);
        }

        try {
            // openFd's IOException is rethrown as FileNotFoundException because that is the only
            // checked exception this override may throw.
            descriptor = assetManager.openFd(file);
        } catch (IOException e) {
            String msg = buildFileNotFoundMessage(uri);

            throw new FileNotFoundException(msg);
        }

        return descriptor;
    }
    
    /**
     * Performs the same lookup as openAssetFile; the requested MIME type and the options are
     * ignored, so any type request gets the raw asset.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        // Select file by URI
        String file = uri.getPath().substring(1);

        if (file == null) {
            String msg = buildFileNotFoundMessage(uri);

            throw new FileNotFoundException(msg);
        }

        try {
            return assetManager.openFd(file);
        } catch (IOException e) {
            String msg = buildFileNotFoundMessage(uri);

            throw new FileNotFoundException(msg);
        }
    }
    
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    /**
     * Every URI is reported as image/jpeg whatever the asset holds, which matches the MIME column
     * that query returns.
     */
    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /**
     * Writes are not supported: nothing is inserted, and delete and update report zero rows
     * affected.
     */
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
