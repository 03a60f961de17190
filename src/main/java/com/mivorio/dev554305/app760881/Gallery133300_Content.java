/*
 * Shows a swipeable full-screen gallery of photos stored as assets, listed in three parallel
 * string arrays of file names, titles and captions, with one PhotoViewerFragment per page. A
 * single captionsVisible flag is pushed to the live pages on scroll, on selection and when the
 * menu toggles it, and it is saved and restored when the activity is recreated. Sharing sends a
 * content URI for the asset through a chooser. Setting a wallpaper first checks the storage
 * permission, then either writes the asset directly through WallpaperManager or copies it to the
 * public Pictures folder, registers it with MediaStore and opens a "set as" chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while a direct
 * write is pending.
 */
package com.mivorio.dev554305.app760881;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev554305.app760881.ads.AdUnitIds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery133300_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

  // for alternate parent check
  private static ParentActivityChecker parentChecker = new ParentActivityChecker();

  /**
   * Registered for ACTION_WALLPAPER_CHANGED, it toasts only when wallpaperPending is set and then
   * clears the flag, so a direct set produces at most one success toast.
   */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  int selectedIndex = -1;

  /**
   * Gates the jump to the intent's "index_position" extra in onCreate; it is never changed here,
   * so the jump always runs.
   */
  private boolean restoreIndex = true;

  /**
   * Evaluated once when the activity is constructed; it controls whether the wallpaper menu
   * entries exist and whether setAsWallpaper does anything.
   */
  private boolean wallpaperSupported = !IntentHelper.isWallpaperUnsupported();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Set true just before a direct WallpaperManager write and reset on IOException; the receiver
   * clears it after showing the toast.
   */
  private boolean wallpaperPending = false;

  /**
   * Field initializers run in declaration order, so this reads captionsEnabled only because that
   * field is declared above; onCreate overwrites it anyway.
   */
  private boolean captionsVisible = captionsEnabled;
  /**
   * Assigned in onCreate before the adapter is attached, so every fragment built by getItem
   * receives the same manager.
   */
  private CaptionManager captionManager = null;

  /**
   * Builds pages on demand from the photo arrays, and keeps a weak reference per position to each
   * live fragment so the caption toggle can reach pages off screen without keeping destroyed ones
   * alive.
   */
  public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    /**
     * Entries are cleared but never removed, so a lookup can return a reference whose get() is
     * null; callers must check both.
     */
    Map<Integer, WeakReference<Fragment>> pageRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager manager) {
      super(manager);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Clearing the reference on destroy makes the caption-toggle loop skip this position until
      // the page is instantiated again.
      WeakReference<Fragment> pageReference = pageRefs.get(position);
      if (pageReference != null) {
        pageReference.clear();
      }
    }

    @Override
    public final int getCount() {
      // getItem indexes the titles and captions arrays with the same position, so both must have
      // at least as many entries as the files array.
      return getResources().getStringArray(R.array.Gallery133300_photo_files).length;
    }

    @Override
    public final Fragment getItem(int i) {
  
      Fragment fragment = null;
      
      Resources resources = getResources();
      if (resources != null) {
        String[] photoFiles = resources.getStringArray(R.array.Gallery133300_photo_files);
        String[] photoTitles = resources.getStringArray(R.array.Gallery133300_photo_titles);
        String[] photoCaptions = resources.getStringArray(R.array.Gallery133300_photo_captions);

        if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
          // The asset path is the fixed gallery folder plus the file entry, matching what
          // getPhotoPath builds, so sharing and wallpaper refer to the same asset.
          fragment = PhotoViewerFragment.newInstance("Gallery133300/gallery_760881_554305_133300/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionsVisible, captionManager);
        }
      }
      
      return fragment;
    }

    @Override
    public final Object instantiateItem(final ViewGroup container, int position) {
      // The base adapter returns the fragment already added at this position, or calls getItem to
      // create one, so refreshFragment can call this to reach a page without duplicating it.
      PhotoViewerFragment fragment = (PhotoViewerFragment)super.instantiateItem(container, position);
      WeakReference<Fragment> pageReference = null;

      if (fragment != null) {
        // Any earlier reference for this position is cleared before being replaced, so only the
        // current fragment stays reachable through pageRefs.
        pageReference = pageRefs.get(position);
        if (pageReference != null) {
          pageReference.clear();
        }
        pageRefs.put(position, new WeakReference<Fragment>(fragment));
      }

      return fragment;
    }
  }

  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;

  private int storagePermissionRequest;

  public Gallery133300_Content() {
    super();
  }

  private Uri copyToPictures(int index, boolean wallpaper) {
    File file = null;

    String photoPath = getPhotoPath(index);
    if (photoPath != "") {
      Uri sourceUri = Uri.parse(photoPath);
      if (sourceUri != null) {
        String fromPath = sourceUri.getLastPathSegment();
        // The extension keeps its dot, so "sunset.jpg" gives ".jpg".
        String extension = fromPath.substring(fromPath.lastIndexOf("."));

        String baseName = fromPath;
        // For a wallpaper the base name becomes "wallpaper" with the source extension, giving e.g.
        // "wallpaper.jpg". Otherwise the asset's own file name is kept, and "image.jpg" is used
        // only when there is no name.
        if (wallpaper) {
          if ((fromPath == null) || ("".equals(fromPath))) {
            baseName = "wallpaper";
            extension = ".jpg";
          } else {
            baseName = "wallpaper";
            extension = fromPath.substring(fromPath.lastIndexOf("."));
          }
        } else {
          if ((fromPath == null) || ("".equals(fromPath))) {
            baseName = "image";
            extension = ".jpg";
          }
        }

        File picDir;
        // From Froyo on the platform supplies the public Pictures path; earlier systems build it
        // by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tus Mejores Piropos");
        } else {
          picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tus Mejores Piropos");
        }
        if (!picDir.exists()) {
          picDir.mkdirs();
        }
        String picPath = picDir.getAbsolutePath();
        if (picPath != null) {
          // Picks the first free name, so repeated wallpaper copies never overwrite each other.
          picPath = uniqueFileUri(picPath, baseName, extension);
        }
        
        Uri localUri = null;
        if (picPath != null) {
          localUri = Uri.parse(picPath);
          if (localUri != null) {
            file = new File(localUri.getPath());
          }
        }
          
        if (file != null) {
          try {
            copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
            // The scanner broadcast lets the gallery and MediaStore see the new file;
            // setAsWallpaper then looks it up there by path.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
            sendBroadcast(intent);
          } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return localUri;
      }
    }

    return null;
  }
  
  private static String uniqueFileUri(String dirName, String baseName, String extension) {
    String tempName = baseName + extension;
    File file = new File(dirName, tempName);
    int attempt = 0;
    while (file.exists()) {
      attempt += 1;
      tempName = baseName + attempt + extension;
      file = new File(dirName, tempName);
    }
    
    return "file://" + dirName + File.separator + tempName;
    
  }

  /**
   * Sets the wallpaper at once when the write permission is held. Otherwise it requests the
   * permission, first through an explanation dialog when the system advises it, and the grant then
   * arrives in onRequestPermissionsResult, which retries with the current page.
   */
  private void checkStoragePermission() {
    // Request code 2 must match the case in onRequestPermissionsResult, which is what sets the
    // wallpaper after a grant.
    storagePermissionRequest = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String formatString = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener dialogInterfaceOnClickListener = new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // Only the OK button issues the request; Cancel closes the dialog and no wallpaper
                // is set.
                ActivityCompat.requestPermissions(Gallery133300_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
                break;
            }
          };
        };
        new android.support.v7.app.AlertDialog.Builder(this)
          .setMessage(formatString)
          .setPositiveButton(android.R.string.ok, dialogInterfaceOnClickListener)
          .setNegativeButton(android.R.string.cancel, dialogInterfaceOnClickListener)
          .create()
          .show();
      } else {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      setAsWallpaper(pager.getCurrentItem());
    }
  }
  
  @Override
  public final void onPageScrollStateChanged(int state) {}

  /**
   * Ignores indexes outside 0..count-1, so callers may pass position + 1 on the last page. The
   * force flag is passed through unchanged to the fragment.
   */
  private void refreshFragment(int index, boolean wantCaption, boolean force) {
    if ((index >= 0) && (index < pagerAdapter.getCount())) {
      PhotoViewerFragment pagerFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
      if (pagerFragment != null) {
        pagerFragment.setCaptionVisible(wantCaption, force);
      }
    }
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // While dragging, both the page at position and the one after it can be visible, so both get
    // the current caption state.
    refreshFragment(position, captionsVisible, false);
    refreshFragment(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.e = null;
    refreshFragment(position, captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery133300_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    // The unpinned detail styles are swapped for their pinned counterparts, so the toolbar stays
    // pinned on this screen; any other style is returned unchanged.
    int overridesResId = super.getDetailOverridesResId();
    if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
      return R.style.DetailOverrides_PinnedNoImage;
    }
    return overridesResId;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Builds an ACTION_SEND chooser for image/jpeg whose stream is a content URI under the app's
   * asset provider authority, followed by the asset path. Returns null when sharing is off or the
   * index gives no asset path.
   */
  private Intent createShareIntent(int index) {
    Intent shareIntent = null;

    if (shareEnabled) {
      if (shareEnabled) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          Uri assetUri = Uri.parse("content://com.mivorio.dev554305.app760881.provider.FileAssetProvider/" + photoPath);
          shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
        } else {
          shareIntent = null;
        }
      } else {
        shareIntent = null;
      }

      if (shareIntent != null) {
        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }

    }

    return shareIntent;
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    // The group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
    // 2 is consumed with no action, and any other group goes to the superclass.
    int currentIndex = pager.getCurrentItem();
    if (currentIndex != -1) {
      switch (item.getGroupId()) {
        case 1: // set as wallpaper
          if (wallpaperSupported) {
            checkStoragePermission();
          }
          return true;
        case 2:
          return true;
        case 3: // share
          if (shareEnabled) {
            Intent shareIntent = createShareIntent(currentIndex);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          return true;
      }
    }

    return super.onContextItemSelected(item);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery133300_activity_title);

    if (savedInstanceState != null) {
      // Defaults to visible when the bundle lacks the key; the same "CaptionState" key is written
      // in onSaveInstanceState.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsEnabled;
    }

    // Must come before the adapter is created, since getItem hands this manager to every new
    // fragment.
    captionManager = CaptionManager.getInstance(this);

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy; both sides are needed so the receiver is not
    // leaked.
    registerReceiver(wallpaperReceiver, intentFilter);
    
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Converts 16dp to pixels for the gap between pages; at a display density of 2.0 this gives 32
    // px.
    pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);

    // Jump to current index
    if (restoreIndex) {
      // -1 means no index was passed, and the pager then stays on its first page; the jump is done
      // without animation.
      int indexToRestore = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        indexToRestore = extras.getInt("index_position", -1);
      }
      if (indexToRestore != -1) {
        pager.setCurrentItem(indexToRestore, false);
      }
    }

    // The layout set in setContentView must contain R.id.contentAdLayout; onDelayedAdLoad loads
    // the same banner again.
    AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);

  }

  @Override
  public void onCreateContextMenu(android.view.ContextMenu menu, View v,
          android.view.ContextMenu.ContextMenuInfo menuInfo) {

    // Uses group ids 1 for wallpaper and 3 for share, which onContextItemSelected dispatches on;
    // each entry appears only when its feature is enabled.
    super.onCreateContextMenu(menu, v, menuInfo);  
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperSupported) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(android.view.Menu menu) {
    // The captions and wallpaper items come from the menu resource and are removed when disabled.
    // Share is added in code under R.id.share and always shown as an action with an icon.
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperSupported) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      android.view.MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (item != null) {
          item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
          item.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdBanner.load(this, findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
  }

  @Override 
  public void onDestroy() {
    super.onDestroy();
    // Undoes the registration made in onCreate.
    unregisterReceiver(wallpaperReceiver);
  }

  @Override 
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    int currentIndex = -1;

    switch (item.getItemId()) {
      // Flips the shared flag and forces the current page to update. Every other live fragment
      // found through pageRefs then gets the new state without forcing. Positions whose reference
      // is missing or cleared are skipped and will read captionsVisible when getItem recreates
      // them.
      case R.id.captions:
        captionsVisible = !captionsVisible;
        currentIndex = pager.getCurrentItem();
        
        
        refreshFragment(currentIndex, captionsVisible, true);

        for (currentIndex = 0; currentIndex < pagerAdapter.getCount(); ++currentIndex) {
          WeakReference<Fragment> pageReference = pagerAdapter.pageRefs.get(currentIndex);
          Fragment existingFragment = null;
          if (pageReference != null) {
            existingFragment = pageReference.get();
          } else {
            existingFragment = null;
          }
          if ((currentIndex != pager.getCurrentItem()) && (existingFragment != null)) {
            PhotoViewerFragment pagerFragment = (PhotoViewerFragment)existingFragment;
            pagerFragment.setCaptionVisible(captionsVisible, false);
          }
        }

        return true;
      case R.id.share:
        currentIndex = pager.getCurrentItem();
        startActivity(createShareIntent(currentIndex));
        return true;
      case R.id.set_as_wallpaper:
        checkStoragePermission();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2: { // storage permissions
        // The wallpaper is set for whatever page is current when the result arrives; a denial or
        // an empty result does nothing.
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(pager.getCurrentItem());
        }
        return;
      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Uses the same key and default as onCreate, so both restore paths agree.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Read back by onCreate and onRestoreInstanceState, so a recreated activity keeps the user's
      // caption choice.
      outState.putBoolean("CaptionState", captionsVisible);
    }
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
    // The layout must provide R.id.pager and R.id.contentAdLayout, which onCreate looks up.
    setContentView(R.layout.photo_main);
  }

  /**
   * Returns "" for an index outside the files array or for an empty entry; callers test for "" to
   * skip their work.
   */
  private String getPhotoPath(int index) {
    String photoPath = "";
    String[] photoFiles = getResources().getStringArray(R.array.Gallery133300_photo_files);
    if ((index >= 0) && (index < photoFiles.length)) {
      if (photoFiles[index] != "") {
        photoPath = "Gallery133300/gallery_760881_554305_133300/" + photoFiles[index];
      }
    }

    return photoPath;
  }

  /***
   * Set the photo as wallpaper, directly on old systems and otherwise
   * through the "set as" chooser dialog.
   * 
   * @param index displayed image
   */
  private void setAsWallpaper(int index) {
    if (wallpaperSupported) {
      // Before Gingerbread, and only when WallpaperHelper does not ask for the chooser, the asset
      // stream is written straight to WallpaperManager.
      if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.usesChooser()) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          try {
            // Set before the write so the WALLPAPER_CHANGED broadcast it triggers finds the flag
            // and shows the success toast.
            wallpaperPending = true;
            InputStream fileStream = getResources().getAssets().open(photoPath);
            WallpaperManager wallpaperMgr = WallpaperManager.getInstance(this);
            wallpaperMgr.setStream(fileStream);
            fileStream.close();
            getActivityTitleForAnalytics();
            
          } catch (IOException ioex) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        if (wallpaperSupported) {
          String photoPath = getPhotoPath(index);
          if (photoPath != "") {
            // The copy is named "wallpaper…" because wallpaperSupported is true on this path.
            Uri pic_loc = copyToPictures(index, wallpaperSupported);
            File tempPicFile = new File(pic_loc.getPath());
            String filePath = tempPicFile.getAbsolutePath();
            Uri picUri = null;

            // Looks for an existing MediaStore row whose DATA column equals the copied file's
            // path. If none exists and the file is present, a new row is inserted, so the chooser
            // always receives a content URI.
            Cursor imageCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
                    new String[] { MediaStore.Images.Media._ID }, 
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] { filePath }, null);
            if (imageCursor != null && imageCursor.moveToFirst()) {
              int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
              // Row id 42, for example, gives EXTERNAL_CONTENT_URI + "/42".
              picUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else {
              if (tempPicFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                picUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
              }
            }
            if (imageCursor != null) {
              imageCursor.close();
            }

            if (picUri != null) {
              // ATTACH_DATA with an image type offers "set as" targets; the read and write grant
              // flags give the chosen app access to the MediaStore URI.
              Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(picUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
              chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              getActivityTitleForAnalytics();
              try {
                startActivity(chooserIntent);
              } catch (ActivityNotFoundException ex) {
                // When no activity can take the chooser, WallpaperHelper's own chooser is used if
                // it has one. Otherwise the asset is written directly, with the same pending-flag
                // handling as the older-system branch.
                if (WallpaperHelper.hasFallbackChooser()) {
                  WallpaperHelper.showFallbackChooser(this);
                } else {
                  try {
                    if (photoPath != "") {
                      try {
                        wallpaperPending = true;
                        InputStream fileStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wallpaperMgr = WallpaperManager.getInstance(this);
                        wallpaperMgr.setStream(fileStream);
                        fileStream.close();
                        getActivityTitleForAnalytics();
                        
                      } catch (IOException ioex) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException nex) {
                    // do nothing
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Streams the asset into dst through an 8 KB buffer until read returns -1. Both streams are
   * closed in finally, and any IOException is printed and rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor afd, File dst) throws IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      byte[] buf = new byte[8192];
      int len;
      in = new BufferedInputStream(afd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(dst));
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (IOException ioex) {
      ioex.printStackTrace();
      throw ioex;
    } finally {
      try {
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
  
}
