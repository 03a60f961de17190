/*
 * Checks, through the ContentResolver, the provider that serves app assets under its content
 * authority: the columns query returns, the bytes the open calls return, the MIME type, and that
 * insert, update and delete leave the asset unchanged. Each URI is BASE followed by an asset path,
 * so PHOTO names the same file that context.getAssets().open(PHOTO) reads. A missing asset is
 * checked for both query and open, where it gives a shorter cursor and a FileNotFoundException
 * with a known message.
 */
package com.mivorio.dev554305.app760881;

import static com.mivorio.dev554305.app760881.ScreenActions.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * Path inside the app's assets folder; the tests read it directly to get the expected bytes.
     */
    private static final String PHOTO = "Gallery133300/gallery_760881_554305_133300/red.jpg";
    private static final Uri BASE = Uri.parse("content://com.mivorio.dev554305.app760881.provider.FileAssetProvider/");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void queryDescribesTheAssetAndLeavesOutTheSizeOfAMissingOne() throws Exception {
        Cursor existing = resolver.query(Uri.withAppendedPath(BASE, PHOTO), null, null, null, null);
        // An existing asset gives four columns in this order and one row; both the name column and
        // the DATA column hold only the file name.
        assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA), Arrays.asList(existing.getColumnNames()));
        assertEquals(1, existing.getCount());
        existing.moveToFirst();
        assertEquals("red.jpg", existing.getString(0));
        // SIZE equals the asset's full byte count as read through AssetManager.
        assertEquals(read(context.getAssets().open(PHOTO)).length, existing.getLong(1));
        assertEquals("image/jpeg", existing.getString(2));
        assertEquals("red.jpg", existing.getString(3));
        existing.close();

        Cursor missing = resolver.query(Uri.withAppendedPath(BASE, "Gallery133300/none.jpg"), null, null, null, null);
        // For a missing asset the SIZE column is left out, three columns remain, and the name
        // still comes from the last path segment.
        assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA),
                Arrays.asList(missing.getColumnNames()));
        missing.moveToFirst();
        assertEquals("none.jpg", missing.getString(0));
        missing.close();
    }

    @Test
    public void openingGivesTheAssetsBytesOrNamesTheMissingUri() throws Exception {
        Uri photo = Uri.withAppendedPath(BASE, PHOTO);
        byte[] bytes = read(context.getAssets().open(PHOTO));
        // The plain and the typed open must give the same bytes as the asset itself.
        assertArrayEquals(bytes, read(resolver.openAssetFileDescriptor(photo, "r").createInputStream()));
        assertArrayEquals(bytes, read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));

        Uri missing = Uri.withAppendedPath(BASE, "Gallery133300/none.jpg");
        // The expected message is unable_to_open_file formatted with the missing URI; both open
        // calls must throw it.
        String message = context.getString(R.string.unable_to_open_file, missing);
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void typeIsJpegAndWritesChangeNothing() throws Exception {
        Uri photo = Uri.withAppendedPath(BASE, PHOTO);
        assertEquals("image/jpeg", resolver.getType(photo));
        ContentValues values = new ContentValues();
        values.put(OpenableColumns.DISPLAY_NAME, "blue.jpg");
        // Writes are refused: insert returns null, update and delete report zero rows.
        assertNull(resolver.insert(photo, values));
        assertEquals(0, resolver.update(photo, values, null, null));
        assertEquals(0, resolver.delete(photo, null, null));
        // Reading the asset again after the writes shows its bytes did not change.
        assertTrue(Arrays.equals(read(context.getAssets().open(PHOTO)),
                read(resolver.openAssetFileDescriptor(photo, "r").createInputStream())));
    }
}
