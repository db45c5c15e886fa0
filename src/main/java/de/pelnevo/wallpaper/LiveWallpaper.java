package de.pelnevo.wallpaper;

import android.app.WallpaperManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

/**
 * Android live wallpaper service whose engine keeps a two-minute refresh marker while the
 * wallpaper is visible.
 *
 */
public class LiveWallpaper extends WallpaperService {
    /**
     * Shared by every engine of this service. A value of 0 means the next check advances it at
     * once.
     */
    private long nextRefreshTime = 0;
    int desiredWidth;
    int desiredHeight;

    public void onCreate() {
        super.onCreate();
       WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        desiredWidth = wallpaperManager.getDesiredMinimumWidth();
        desiredHeight = wallpaperManager.getDesiredMinimumHeight();
    }

    /**
     * Overridden version of the create engine method.
     * @return the engine instance.
     */
    @Override
    public Engine onCreateEngine() {
        return new RefreshEngine();
    }

    /**
     * Refresh engine class definition.
     */
    private class RefreshEngine extends Engine {
        /**
         * Bound to the looper of the thread that creates the engine, so refreshTask runs on that
         * thread.
         */
        private final Handler handler = new Handler();
        private final Runnable refreshTask = () -> refreshIfDue();

        private void refreshIfDue() {
            // Only advances the marker once it has passed. For example, at 1,000,000 ms it becomes
            // 1,120,000, two minutes later. The task does not repost itself.
            if (nextRefreshTime <= System.currentTimeMillis()) {
                nextRefreshTime = System.currentTimeMillis() + 2 * 60 * 1000;
            }
        }

        RefreshEngine() {
            refreshIfDue();
        }

        /**
         * The surface of the render thread has changed - perform a new refresh on the next
         * wallpaper change.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void onSurfaceChanged(android.view.SurfaceHolder holder, int format, int width,
                int height) {
            // Resetting to 0 makes the next refreshIfDue call advance the marker regardless of its
            // old value.
            nextRefreshTime = 0;
            super.onSurfaceChanged(holder, format, width, height);
        }

        /**
         * The surface of the render thread has been destroyed - reset the refresh marker and remove
         * any pending refresh wallpaper changes.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void onSurfaceDestroyed(android.view.SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            nextRefreshTime = 0;
            // Drops any posted refresh so it cannot run after the surface is gone.
            handler.removeCallbacks(refreshTask);
        }

        /**
         * The visibility of the wallpaper render thread has been changed - reset the refresh marker
         * and stop the refresh handling if the wallpaper has became invisible, otherwise restart
         * the refresh requests.
         * <p>
         * {@inheritDoc}
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            nextRefreshTime = 0;
            if (visible) {
                // Runs once each time the wallpaper becomes visible. Because the marker was just
                // reset, it always advances.
                handler.post(refreshTask);
            } else {
                handler.removeCallbacks(refreshTask);
            }
        }
    }
}
