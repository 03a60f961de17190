/*
 * Shows the app's bundled asset photos as a grid (or a list) of square thumbnails, and opens a
 * detail screen with the tapped index. A long-press context menu offers setting a photo as
 * wallpaper or sharing it. For wallpaper, the asset is copied into a folder under public Pictures,
 * registered with MediaStore and handed to an ACTION_ATTACH_DATA chooser. When no chooser can be
 * used, it is written directly through WallpaperManager. Setting the wallpaper needs
 * WRITE_EXTERNAL_STORAGE, and the permission callback resumes the flow using selectedPosition. The
 * receiver registered in onCreate reads wallpaperSetPending to toast success after a direct set.
 */
package com.mivorio.dev554305.app760881;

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

import com.mivorio.dev554305.app760881.ads.AdUnitIds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery133300 extends MivorioActivity implements OnPhotoClickListener {

    PhotoAdapter adapter;
    /**
     * Position picked in the context menu, kept so that onRequestPermissionsResult can still set
     * that photo as wallpaper after the permission dialog returns.
     */
    private int selectedPosition;
    /**
     * Both values are derived from the display size in onCreate; itemWidth also becomes the side
     * length of each square thumbnail.
     */
    private int columnCount = 0;
    private int itemWidth = 0;
    /**
     * Set to 2 before the permission flow; PermissionRationaleListener passes it as the request
     * code, so a grant from the rationale dialog also reaches case 2 in
     * onRequestPermissionsResult.
     */
    int pendingRequestCode;
    private int lastIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Static flags read by every view holder to decide whether a long press opens a context menu
     * and which entries it gets.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !IntentHelper.isWallpaperUnsupported();

    private static MivorioActivity.ParentActivityChecker parentChecker = new MivorioActivity.ParentActivityChecker();

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * True only between a direct WallpaperManager.setStream call and the next
     * ACTION_WALLPAPER_CHANGED broadcast, so that the success toast is tied to this screen's own
     * change.
     */
    private boolean wallpaperSetPending = false;

    // 0 = list, 1 = grid
    private int layoutType = 1;

    /**
     * Maps each entry of the index string array to a thumbnail path under the gallery asset folder
     * and asks ImageLoader for the bitmap.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            private OnPhotoClickListener clickListener;

            /**
             * The context menu listener is attached only when at least one action is enabled, so
             * with both off a long press opens no menu. The thumbnail is forced to a thumbSize
             * square.
             */
            public PhotoViewHolder(final View view, final int thumbSize, final OnPhotoClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;

                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (clickListener != null) {
                    // The adapter position is forwarded unchanged and arrives in the detail
                    // activity as the "index_position" extra.
                    final int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v,
                                                  final ContextMenu.ContextMenuInfo menuInfo) {
                // The item id carries the adapter position and the group id carries the action
                // (FIRST+0 wallpaper, FIRST+2 share); onContextItemSelected decodes both, and
                // passes a position of -1 to super.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(Menu.FIRST + 0, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(Menu.FIRST + 2, position, 0, R.string.photo_context_menu_share);
                }
            }

            /**
             * Null when the inflated layout has no R.id.thumbnail view, in which case
             * onBindViewHolder binds nothing.
             */
            ImageView thumbnail = null;
        }

        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        private int thumbSize;
        private OnPhotoClickListener clickListener;

        Resources resources;
        String[] photoFiles;

        /**
         * Thumbnails come from this array, but getPhotoPath reads Gallery133300_photo_files.
         * Because the same position indexes both, the two arrays must list the photos in the same
         * order.
         */
        int photoArrayId = R.array.Gallery133300_photo_index_files;

        public PhotoAdapter(final Context context, final int thumbSize, final OnPhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
                return;
            }

            final String imageUrl = "Gallery133300/gallery_760881_554305_133300/" + photoFiles[position];
            final ThumbnailLoadTask loadTask = new ThumbnailLoadTask(photoViewHolder.thumbnail, imageUrl);
            // The tag holds the requested path while the load is outstanding. It is cleared once a
            // drawable is available at once and has been set below.
            photoViewHolder.thumbnail.setTag(imageUrl);

            // A null result leaves the view untouched here; loadTask, built for this view and
            // path, was handed to the loader with the request.
            final BitmapDrawable image = imageLoader.loadBitmap(imageUrl, loadTask);

            if (image != null) {
                photoViewHolder.thumbnail.setImageDrawable(image);
                photoViewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the view itself.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

    }

    int themeId = -1;

    private Uri copyPhotoToGallery(int index, boolean wallpaper) {
        String photoPath = getPhotoPath(index);
        if (photoPath == "") {
            return null;
        }
        Uri sourceUri = Uri.parse(photoPath);
        if (sourceUri != null) {
            String sourceFile = sourceUri.getLastPathSegment();
            String extension = sourceFile.substring(sourceFile.lastIndexOf("."));
            String baseName = sourceFile;

            if (wallpaper) {
                baseName = "wallpaper";

                if (sourceFile == null || "".equals(sourceFile)) {
                    extension = ".jpg";
                } else {
                    extension = sourceFile.substring(sourceFile.lastIndexOf("."));
                }
            } else {
                if (sourceFile == null || "".equals(sourceFile)) {
                    baseName = "image";
                    extension = ".jpg";
                }
            }

            File folder = null;
            // From API 8 the public Pictures directory comes from the platform; below that, the
            // path is built by hand under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tus Mejores Piropos");
            } else {
                folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tus Mejores Piropos");
            }

            // Creates the folder, and any missing parents, on first use.
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String destUri = folder.getAbsolutePath();

            if (destUri != null) {
                destUri = uniqueFileUri(destUri, baseName, extension);
            }
            Uri destination = null;

            File destFile = null;

            if (destUri != null) {
                destination = Uri.parse(destUri);
                if (destination != null) {
                    destFile = new File(destination.getPath());
                }
            }

            if (destFile != null) {
                try {
                    AssetManager mgr = getResources().getAssets();
                    copyAssetToFile(mgr.openFd(photoPath), destFile);

                    // Sent only after the copy succeeded, so the media scanner indexes the new
                    // file.
                    sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination));
                } catch (IOException e) {
                    e.printStackTrace();
                    // The destination Uri is still returned below even when the copy fails.
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

            return destination;
        }

        return null;
    }

    private static String uniqueFileUri(String folder, String baseName, String extension) {
        String fileName = baseName + extension;

        File tempFile = new File(folder, fileName);
        int index = 0;

        while (tempFile.exists()) {
            index++;
            fileName = baseName + index + extension;
            tempFile = new File(folder, fileName);
        }

        return "file://" + folder + File.separator + fileName;
    }

    /**
     * Streams the asset into dest in 8 KB chunks. Both streams are closed in finally, and any
     * IOException is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(
            AssetFileDescriptor src,
            File dest
    ) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            int bufferSize = 8192;

            byte[] buffer = new byte[bufferSize];
            in = new BufferedInputStream(src.createInputStream());
            int numBytes;
            out = new BufferedOutputStream(new FileOutputStream(dest));

            while ((numBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, numBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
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

    /**
     * Returns the asset-relative path of the full-size photo at position, or "" when that array
     * entry is empty; callers compare against "" to skip.
     */
    private String getPhotoPath(final int position) {
        Resources resources = getResources();

        String[] photoFiles = resources.getStringArray(R.array.Gallery133300_photo_files);
        String photoFile = "";
        if (photoFiles[position] != "") {
            photoFile = "Gallery133300/gallery_760881_554305_133300/" + photoFiles[position];
        }

        return photoFile;
    }

    /**
     * On API 9+ or when WallpaperHelper.usesChooser is true, the photo is copied to the gallery
     * and offered through a chooser. Only otherwise is it written straight to WallpaperManager.
     * The direct path is also the fallback when no chooser target exists.
     */
    private void setPhotoAsWallpaper(final int position) {
        if (!wallpaperEnabled) {
            return;
        }

        //copy to SD card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.usesChooser()) {
            if (wallpaperEnabled) {
                String assetPath = getPhotoPath(position);

                if (assetPath != "") {
                    Uri uri = copyPhotoToGallery(position, wallpaperEnabled);

                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();

                    ContentResolver cr = getContentResolver();
                    // Looks up an existing MediaStore row by file path; if one is found, its _ID
                    // gives a content Uri. Otherwise, if the copied file exists, a new row is
                    // inserted, and insert returns the Uri.
                    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);

                    Uri sourceUri = null;

                    if (cur != null && cur.moveToFirst()) {
                        int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));

                        sourceUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, filePath);
                        sourceUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed whichever branch produced sourceUri.
                    if (cur != null) {
                        cur.close();
                    }

                    if (sourceUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        String mimeType = "image/*";
                        intent.setDataAndType(sourceUri, mimeType);
                        intent.putExtra("mimeType", mimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // When nothing handles the chooser intent, an alternative chooser from
                            // WallpaperHelper is used if one exists; otherwise the asset is set
                            // directly, as on the older path.
                            if (WallpaperHelper.hasFallbackChooser()) {
                                WallpaperHelper.showFallbackChooser(this);
                            } else {
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Raised before setStream so the
                                            // ACTION_WALLPAPER_CHANGED broadcast caused by this
                                            // call shows the success toast, and dropped on
                                            // IOException so no success is reported.
                                            wallpaperSetPending = true;

                                            AssetManager mgr = getResources().getAssets();
                                            InputStream ims = mgr.open(assetPath);
                                            WallpaperManager myWallpaperManager
                                                    = WallpaperManager.getInstance(this);

                                            myWallpaperManager.setStream(ims);
                                            ims.close();

                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex) {
                                    // ignored, the wallpaper is simply not set
                                }
                            }
                        }
                    }
                }
            }
            // Returning here keeps the direct-set code below for older platforms that use no
            // chooser.
            return;
        }

        String assetPath = getPhotoPath(position);

        if (assetPath != "") {
            try {
                // Same pending-flag rule as the fallback above: raised before setStream and
                // cleared if the asset cannot be read or written.
                wallpaperSetPending = true;

                AssetManager mgr = getResources().getAssets();
                InputStream ims = mgr.open(assetPath);
                WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(this);

                myWallpaperManager.setStream(ims);
                ims.close();

                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperSetPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

        if (themeId == -1) {
            themeId = ActivityIdProvider.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery133300_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // Thumbnails target a third of the shorter side, then the column count is rounded up
            // and the width is recomputed so the columns fill the screen. At 1920×1080: min(640,
            // 360) = 360, 1920/360 = 5, 5 < 5.33 gives 6 columns, and 1920/6 = 320 px per item. At
            // 1080×1920 the result stays 3 columns of 360.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemWidth;
            if (columnCount < (double) display.getWidth() / itemWidth) {
                columnCount += 1;
            }
            itemWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutType 1 gives a grid with columnCount spans; 0, or any other value, gives a
            // single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, itemWidth, this);

            if (layoutType == 1) {
                // The spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout adLayout =
                findViewById(R.id.contentAdLayout);
        // The banner is loaded during creation and again whenever onDelayedAdLoad fires.
        AdBanner.load(this, adLayout, AdUnitIds.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The detail activity is resolved by name at runtime, so a ClassNotFoundException just leaves
     * the tap with no effect. CLEAR_TOP reuses an existing instance in the task, and the tapped
     * index travels as "index_position".
     */
    @Override
    public final void openPhotoDetail(final int index) {
        try {
            final Class<?> c = Class.forName("com.mivorio.dev554305.app760881.Gallery133300_Content");
            final Intent intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityStarter.start(this, intent);
        } catch (final ClassNotFoundException e) {
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu; -1 means the holder had
        // no position, and the item is passed to super.
        final int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case Menu.FIRST + 0:
                if (wallpaperEnabled) {
                    // Request code 2 ties this flow to case 2 in onRequestPermissionsResult.
                    // selectedPosition remembers the photo while the permission dialog is open.
                    pendingRequestCode = 2;
                    selectedPosition = position;
                    // Without storage permission the menu item is consumed at once. A rationale
                    // dialog is shown if the platform asks for one, otherwise the permission is
                    // requested directly, and the wallpaper is set later from the permission
                    // callback when it is granted.
                    if (ContextCompat.checkSelfPermission(Gallery133300.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationale = getString(R.string.file_save_permission_request);
                            android.support.v7.app.AlertDialog.Builder rationaleAlert = new android.support.v7.app.AlertDialog.Builder(this);
                            DialogInterface.OnClickListener rationaleListener = new PermissionRationaleListener(this);
                            rationaleAlert.setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, rationaleListener)
                                    .setNegativeButton(android.R.string.cancel, rationaleListener)
                                    .create().show();
                        } else {
                            ActivityCompat.requestPermissions(Gallery133300.this, new
                                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }

                        return true;
                    }
                    // Permission is already held, so the wallpaper is set immediately.
                    setPhotoAsWallpaper(selectedPosition);
                }
                break;
            case Menu.FIRST + 1:
                break;
            case Menu.FIRST + 2:
                if (!shareEnabled) {
                    break;
                }
                Intent shareIntent = null;
                if (shareEnabled) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");

                    String assetPath = getPhotoPath(position);
                    if (assetPath != "") {
                        // The photo is shared as a content Uri: the asset path is appended to the
                        // FileAssetProvider authority and the type is image/jpeg. If the path is
                        // empty, shareIntent stays null and nothing starts, but the item still
                        // counts as handled.
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("content://com.mivorio.dev554305.app760881.provider.FileAssetProvider/"
                                        + assetPath));
                        shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery133300_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, adLayout, AdUnitIds.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast appears only for a change this activity started directly. Any
            // wallpaper-change broadcast clears the flag, so a later unrelated change shows
            // nothing.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }

            wallpaperSetPending = false;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array means the request was interrupted; only an explicit
                // grant of the first permission continues with the stored selectedPosition.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(selectedPosition);
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
