/*
 * Robolectric tests for the photo grid activity Gallery133300. They check how many cells and
 * columns it shows for a given screen, how thumbnails load, and what a tap or each long-press menu
 * item starts. Each test builds fresh activities with start() and reaches cells through the
 * RecyclerView. Helpers from ScreenActions press menus and dialogs and read the intents the
 * activity started. The wallpaper tests deliver permission results by calling
 * onRequestPermissionsResult themselves, and some first install LegacyMediaStore so that the
 * activity's MediaStore queries and inserts reach it.
 */
package com.mivorio.dev554305.app760881;

import static com.mivorio.dev554305.app760881.ScreenActions.answerLatestDialog;
import static com.mivorio.dev554305.app760881.ScreenActions.assertWallpaperSetWithOneSuccessToast;
import static com.mivorio.dev554305.app760881.ScreenActions.chooseFromContextMenu;
import static com.mivorio.dev554305.app760881.ScreenActions.idleUntil;
import static com.mivorio.dev554305.app760881.ScreenActions.installActivityFor;
import static com.mivorio.dev554305.app760881.ScreenActions.nextStarted;
import static com.mivorio.dev554305.app760881.ScreenActions.read;
import static com.mivorio.dev554305.app760881.ScreenActions.wallpaper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset folder of the photos, relative to the assets root; the share test expects this same
     * path right after the provider's authority in the content URI.
     */
    private static final String FOLDER = "Gallery133300/gallery_760881_554305_133300/";

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so the
     * grid is laid out when this returns.
     */
    private static Gallery133300 start() {
        return Robolectric.buildActivity(Gallery133300.class).setup().get();
    }

    private static RecyclerView grid(Gallery133300 gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that isn't laid out, so this
     * works only for cells on screen and throws otherwise.
     */
    private static View cell(Gallery133300 gallery, int position) {
        return grid(gallery).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Raw bytes of a packaged asset, the reference that the wallpaper copies and shared streams
     * are compared against.
     */
    private static byte[] asset(String path) throws Exception {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    @Test
    public void gridShowsACellPerPhotoWithColumnsAndSizeFromTheDisplay() throws Exception {
        // At xxhdpi, three pixels per dp, a 360 dp wide screen is 1080 px wide.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        final RecyclerView portrait = grid(start());
        // One cell per entry of the photo index array.
        assertEquals(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.Gallery133300_photo_index_files).length, portrait.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) portrait.getLayoutManager()).getSpanCount());
        // Thumbnails decode off the main thread, so the looper is driven until every laid-out cell
        // has a drawable and all items are laid out at once, which holds only while every photo
        // fits on screen.
        idleUntil(() -> {
            for (int i = 0; i < portrait.getChildCount(); i++) {
                if (((ImageView) portrait.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return portrait.getChildCount() == portrait.getAdapter().getItemCount();
        });
        for (int i = 0; i < portrait.getChildCount(); i++) {
            ImageView thumbnail = portrait.getChildAt(i).findViewById(R.id.thumbnail);
            // Cells share the width evenly: 1080 px over 3 columns is 360 px.
            assertEquals(1080 / 3, thumbnail.getLayoutParams().width);
            // The bitmap's own width is checked apart from the cell's: 96 px against a 360 px
            // cell, so the decoded size does not follow the cell width.
            assertEquals(96, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        }

        // 1920 / 360 px gives 5.33 columns, rounded up to 6 of 320 px.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-xxhdpi");
        // A new activity, built under the landscape qualifiers; the portrait one is not reused.
        Gallery133300 landscape = start();
        assertEquals(6, ((GridLayoutManager) grid(landscape).getLayoutManager()).getSpanCount());
        ImageView thumbnail = cell(landscape, 0).findViewById(R.id.thumbnail);
        assertEquals(320, thumbnail.getLayoutParams().width);
    }

    @Test
    public void aThumbnailIsSetOnlyOnTheCellThatStillExpectsIt() throws Exception {
        ImageView thumbnail = cell(start(), 0).findViewById(R.id.thumbnail);
        // Cell 0 has already taken the grid's own load; clearing its drawable means any drawable
        // seen later can come only from the tasks run here.
        thumbnail.setImageDrawable(null);
        // The tag names the path the cell now expects; a task for any other path must leave the
        // view alone.
        thumbnail.setTag(FOLDER + "green.jpg");
        // get() waits for the background work, and the idle that follows runs what the task posted
        // to the main looper, so the null check sees its final effect.
        new ThumbnailLoadTask(thumbnail, FOLDER + "red.jpg").execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thumbnail.getDrawable());

        // The same task with the path that matches the tag: now the drawable must be set.
        new ThumbnailLoadTask(thumbnail, FOLDER + "green.jpg").execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void tappingACellOpensThatPhoto() {
        Gallery133300 gallery = start();
        cell(gallery, 2).performClick();
        Intent detail = nextStarted();
        assertEquals(Gallery133300_Content.class.getName(), detail.getComponent().getClassName());
        // The -1 default makes a missing index_position extra fail rather than pass as 0.
        assertEquals(2, detail.getIntExtra("index_position", -1));
    }

    @Test
    public void shareHandsOnTheProvidersUriOfThePhoto() throws Exception {
        Gallery133300 gallery = start();
        // Cell 2 holds blue.jpg, so the share item of its long-press menu must hand on that file.
        chooseFromContextMenu(cell(gallery, 2), R.string.photo_context_menu_share);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev554305.app760881.provider.FileAssetProvider/" + FOLDER + "blue.jpg",
                stream.toString());
        // Reading the URI back through the content resolver must give the asset's bytes, so the
        // provider serves the packaged file itself.
        assertArrayEquals(asset(FOLDER + "blue.jpg"), read(gallery.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void setAsWallpaperAsksForTheStoragePermissionFirst() {
        Gallery133300 gallery = start();
        chooseFromContextMenu(cell(gallery, 1), R.string.photo_context_menu_wallpaper);
        // 2 is the request code the activity uses for this request; the result calls below pass it
        // back.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);

        // After a denial the system asks for the rationale: only its positive button requests.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // A new activity, started after the rationale flag is set, so its request sees the flag.
        Gallery133300 again = start();
        chooseFromContextMenu(cell(again, 1), R.string.photo_context_menu_wallpaper);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // Negative button: no permission request at all.
        assertNull(shadowOf(again).getLastRequestedPermission());
        chooseFromContextMenu(cell(again, 1), R.string.photo_context_menu_wallpaper);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(again).getLastRequestedPermission().requestCode);

        // A denial sets nothing.
        shadowOf(again.getApplication()).clearNextStartedActivities();
        // Started activities were cleared just before, so a null from nextStarted afterwards means
        // the denial itself started nothing.
        again.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(nextStarted());
        assertFalse(wallpaper("wallpaper.jpg").exists());
    }

    @Test
    public void grantedWallpaperIsCopiedAndOfferedThroughTheSetAsChooser() throws Exception {
        // Installed before the activity starts, so the activity's MediaStore queries and inserts
        // reach this provider and not Robolectric's.
        ScreenActions.LegacyMediaStore mediaStore = ScreenActions.LegacyMediaStore.install();
        Gallery133300 gallery = start();
        chooseFromContextMenu(cell(gallery, 1), R.string.photo_context_menu_wallpaper);
        // The grant is recorded with the application and then delivered by calling the result
        // method directly; clearing started activities in between leaves the chooser as the next
        // intent.
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(gallery.getApplication()).clearNextStartedActivities();
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        File copy = wallpaper("wallpaper.jpg");
        // Cell 1 holds green.jpg, and the copy in the wallpaper folder must match that asset byte
        // for byte.
        assertArrayEquals(asset(FOLDER + "green.jpg"), read(new FileInputStream(copy)));
        assertEquals(Arrays.asList(copy.getAbsolutePath()), mediaStore.files());
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // LegacyMediaStore.insert returns the list size as the id: one file gives row 1.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getDataString());

        // With the permission held the copy is made at once, under the next free name, and the
        // MediaStore row that already names that file is used.
        File next = wallpaper("wallpaper1.jpg");
        // Added ahead of the copy, the path sits at list index 1, which LegacyMediaStore.query
        // reports as id 2, the index plus one.
        mediaStore.files().add(next.getAbsolutePath());
        chooseFromContextMenu(cell(gallery, 3), R.string.photo_context_menu_wallpaper);
        assertArrayEquals(asset(FOLDER + "yellow.jpg"), read(new FileInputStream(next)));
        attach = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", attach.getDataString());
        // Still two entries: the existing row was used and nothing was inserted.
        assertEquals(2, mediaStore.files().size());
    }

    @Test
    public void withoutASetAsChooserTheWallpaperIsSetDirectlyOrThroughThePicker() {
        // Permission is granted up front, so the menu item copies at once without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes Robolectric refuse to start an intent that no installed
        // activity resolves, so the activity has to take another path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScreenActions.LegacyMediaStore.install();
        Gallery133300 gallery = start();
        chooseFromContextMenu(cell(gallery, 0), R.string.photo_context_menu_wallpaper);
        // With no set-as handler installed, the wallpaper must be set directly.
        assertWallpaperSetWithOneSuccessToast(gallery);

        // Once another activity takes ACTION_SET_WALLPAPER, the same menu item starts that intent
        // instead.
        installActivityFor(new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        chooseFromContextMenu(cell(gallery, 0), R.string.photo_context_menu_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, nextStarted().getAction());
    }

    @Test
    public void gridDropsItsAdapterWhenItLeavesTheWindow() {
        RecyclerView grid = grid(start());
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent detaches it from the window, and that alone must clear
        // its adapter.
        assertNull(grid.getAdapter());
    }
}
