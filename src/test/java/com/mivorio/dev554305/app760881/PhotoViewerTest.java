/*
 * Robolectric tests for the photo viewer Gallery133300_Content, a ViewPager of pages that each
 * show a title, a caption and a Glide-loaded photo, with toolbar items for captions, share and set
 * as wallpaper. start() builds the viewer at a chosen page and drains the main looper. page() then
 * finds a live page by its title text, and the tests drive menu items, long presses and permission
 * results against it. The wallpaper tests share the ScreenActions helpers and the request code 2
 * with the grid tests. Glide is torn down after each test, so each test starts with a new one.
 */
package com.mivorio.dev554305.app760881;

import static com.mivorio.dev554305.app760881.ScreenActions.answerLatestDialog;
import static com.mivorio.dev554305.app760881.ScreenActions.assertWallpaperSetWithOneSuccessToast;
import static com.mivorio.dev554305.app760881.ScreenActions.chooseFromContextMenu;
import static com.mivorio.dev554305.app760881.ScreenActions.idleUntil;
import static com.mivorio.dev554305.app760881.ScreenActions.installActivityFor;
import static com.mivorio.dev554305.app760881.ScreenActions.navigateUp;
import static com.mivorio.dev554305.app760881.ScreenActions.nextStarted;
import static com.mivorio.dev554305.app760881.ScreenActions.wallpaper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {
    /**
     * Asset folder of the photos; the share test expects it right after the provider's authority
     * in the content URI.
     */
    private static final String FOLDER = "Gallery133300/gallery_760881_554305_133300/";

    /**
     * Glide outlives a test, but the main looper's queue does not: a load whose result was still
     * queued would hold every later load of that photo. Each test starts with a new Glide.
     */
    @After
    public void tearDownGlide() throws Exception {
        // tearDown is not public, hence the reflective lookup; invoking it with a null target
        // means it is a static method.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /**
     * A null index leaves index_position out of the intent, to test the default page; the
     * controller is returned so a test can recreate the activity.
     */
    private static ActivityController<Gallery133300_Content> start(Integer index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery133300_Content.class);
        if (index != null) {
            intent.putExtra("index_position", index.intValue());
        }
        ActivityController<Gallery133300_Content> controller = Robolectric.buildActivity(Gallery133300_Content.class, intent).setup();
        // Runs what setup queued on the main looper, so the pager's pages exist before a test
        // looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ViewPager pager(Gallery133300_Content viewer) {
        return viewer.findViewById(R.id.pager);
    }

    /** The live page that shows the photo with this title, or null. */
    private static View page(Gallery133300_Content viewer, String title) {
        // Only the pages the pager currently holds as children are searched, so a page not built
        // yet gives null and the helpers below then throw.
        ViewPager pager = pager(viewer);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(((TextView) page.findViewById(R.id.photo_title)).getText().toString())) {
                return page;
            }
        }
        return null;
    }

    private static boolean captionShown(Gallery133300_Content viewer, String title) {
        // The caption box, not the caption text view, is what the captions item hides.
        return page(viewer, title).findViewById(R.id.photo_caption_box).getVisibility() == View.VISIBLE;
    }

    private static void selectMenuItem(Gallery133300_Content viewer, int id) {
        // performIdentifierAction returns false when no item has this id or nothing handles it,
        // and the assert then fails.
        assertTrue(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
    }

    private static Uri sharedUri() {
        // Unwraps the chooser that sharing starts and returns the stream URI of the ACTION_SEND
        // intent inside it.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void pagerOpensAtTheGivenPhotoAndShowsItWithGlideItsTitleAndCaption() throws Exception {
        // Without the extra, the pager opens at the first photo.
        assertEquals(0, pager(start(null).get()).getCurrentItem());

        final Gallery133300_Content viewer = start(2).get();
        assertEquals(2, pager(viewer).getCurrentItem());
        // Page 2 is titled Blue, and its caption comes from the same photo's entry.
        View blue = page(viewer, "Blue");
        assertEquals("A blue placeholder photo", ((TextView) blue.findViewById(R.id.photo_caption)).getText().toString());
        final ImageView photo = blue.findViewById(R.id.photo);
        // Glide decodes on background threads, so the main looper is driven until the drawable it
        // produces lands.
        idleUntil(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap bitmap = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        // The decoded bitmap must use the full-colour ARGB_8888 config.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
    }

    @Test
    public void captionsItemHidesAndShowsTheCaptionOnEveryPageAndAcrossRecreation() {
        ActivityController<Gallery133300_Content> controller = start(0);
        Gallery133300_Content viewer = controller.get();
        assertTrue(captionShown(viewer, "Red"));

        // One tap hides the caption on the current page, Red, and on Green, which the pager has
        // already built.
        selectMenuItem(viewer, R.id.captions);
        assertEquals(false, captionShown(viewer, "Red"));
        assertEquals(false, captionShown(viewer, "Green"));
        // A page made later follows the choice.
        pager(viewer).setCurrentItem(3, false);
        // The idle lets the pager build the page at position 3, Yellow, after the jump made
        // without scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, captionShown(viewer, "Yellow"));

        // recreate() replaces the activity, and the hidden-caption choice must survive it.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // get() now returns the new instance, so the old reference is dropped.
        viewer = controller.get();
        assertEquals(false, captionShown(viewer, "Yellow"));

        selectMenuItem(viewer, R.id.captions);
        // Tapping again shows captions on Yellow and on Blue, the page at position 2.
        assertTrue(captionShown(viewer, "Yellow"));
        assertTrue(captionShown(viewer, "Blue"));
    }

    @Test
    public void shareFromTheToolbarOrTheLongPressMenuHandsOnTheCurrentPhoto() {
        // Position 1 is Green; both routes below must give its provider URI.
        Gallery133300_Content viewer = start(1).get();
        String green = "content://com.mivorio.dev554305.app760881.provider.FileAssetProvider/" + FOLDER + "green.jpg";
        selectMenuItem(viewer, R.id.share);
        assertEquals(green, sharedUri().toString());

        // The long press goes to the photo view of the Green page.
        chooseFromContextMenu(page(viewer, "Green").findViewById(R.id.photo), R.string.photo_context_menu_share);
        assertEquals(green, sharedUri().toString());
    }

    @Test
    public void setAsWallpaperAsksForThePermissionThenOffersACopyOfTheCurrentPhoto() {
        ScreenActions.LegacyMediaStore mediaStore = ScreenActions.LegacyMediaStore.install();
        Gallery133300_Content viewer = start(3).get();
        selectMenuItem(viewer, R.id.set_as_wallpaper);
        // The toolbar item asks for the storage permission first, with request code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(viewer.getApplication()).clearNextStartedActivities();
        // The result is delivered directly after the grant is recorded; started activities were
        // cleared first, so nextStarted returns what the grant started.
        viewer.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(wallpaper("wallpaper.jpg").exists());
        Intent attach = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The copy's path is the first file inserted into LegacyMediaStore.
        assertEquals(wallpaper("wallpaper.jpg").getAbsolutePath(), mediaStore.files().get(0));

        // Held permission: the long-press menu copies at once.
        chooseFromContextMenu(page(viewer, "Yellow").findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        // wallpaper.jpg is already taken, so this copy of the Yellow photo gets the next free
        // name.
        assertTrue(wallpaper("wallpaper1.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
    }

    @Test
    public void setAsWallpaperShowsTheRationaleWhenTheSystemAsksForOne() {
        // Set on the package manager before the viewer starts, so its request sees the flag and
        // shows the rationale dialog first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery133300_Content viewer = start(0).get();
        selectMenuItem(viewer, R.id.set_as_wallpaper);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // Negative answer: nothing is requested.
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        selectMenuItem(viewer, R.id.set_as_wallpaper);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutASetAsChooserTheWallpaperIsSetDirectlyOrThroughThePicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only intents that some installed activity resolves can start, so with no set-as handler
        // the viewer must set the wallpaper directly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScreenActions.LegacyMediaStore.install();
        Gallery133300_Content viewer = start(0).get();
        selectMenuItem(viewer, R.id.set_as_wallpaper);
        assertWallpaperSetWithOneSuccessToast(viewer);

        // With a handler for ACTION_SET_WALLPAPER installed, the same item starts that intent
        // instead.
        installActivityFor(new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        selectMenuItem(viewer, R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, nextStarted().getAction());
    }

    @Test
    public void viewerTakesThePinnedDetailStyleAndUpLeadsHome() {
        Gallery133300_Content viewer = start(0).get();
        TypedValue background = new TypedValue();
        // Resolves windowBackground through the viewer's theme, following references, so data
        // holds the colour value itself.
        viewer.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        assertEquals(ContextCompat.getColor(viewer, R.color.photo_background), background.data);

        // navigateUp taps the toolbar's ImageButton, the Up button.
        navigateUp(viewer);
        Intent home = nextStarted();
        assertEquals(Custompage590796.class.getName(), home.getComponent().getClassName());
        // The home intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
