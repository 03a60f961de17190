/*
 * Stand-in for a class of Android 16 that the Android 15 classes Robolectric runs on here lack:
 * Robolectric's WallpaperManager shadow names it, and without it WallpaperManager can't load.
 * Nothing calls it on SDK 35; on a device the platform's own class is used.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
