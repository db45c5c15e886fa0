package android.app.wallpaper;

/**
 * Host fix, not a project class: Robolectric 4.18.1's WallpaperManager shadow refers to this
 * API 36 class, which SDK 35 lacks. Its being there lets the wallpaper run under the host.
 */
public final class WallpaperDescription {
}
