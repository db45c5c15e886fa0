/*
 * Checks the live wallpaper's refresh marker, the private nextRefreshTime, as its engine becomes
 * visible, is hidden and changes or loses its surface. Each test creates the service and one
 * engine; becoming visible only posts the refresh, and runPosted runs it on the main looper, so a
 * marker still at 0 after that shows the pending refresh was dropped.
 */
package de.pelnevo.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    private LiveWallpaper service;
    private WallpaperService.Engine engine;

    @Before
    public void start() {
        service = Robolectric.buildService(LiveWallpaper.class).create().get();
        engine = service.onCreateEngine();
    }

    private long marker() {
        return ReflectionHelpers.<Long>getField(service, "nextRefreshTime");
    }

    private static void runPosted() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createReadsTheDesiredWallpaperSize() {
        ServiceController<LiveWallpaper> controller = Robolectric.buildService(LiveWallpaper.class);
        // Sizes of -1 can only come from the test, so equal sizes afterwards show that create()
        // read them from the WallpaperManager.
        controller.get().desiredWidth = -1;
        controller.get().desiredHeight = -1;
        LiveWallpaper created = controller.create().get();
        WallpaperManager manager = WallpaperManager.getInstance(created);
        assertEquals(manager.getDesiredMinimumWidth(), created.desiredWidth);
        assertEquals(manager.getDesiredMinimumHeight(), created.desiredHeight);
    }

    @Test
    public void becomingVisibleSetsTheMarkerTwoMinutesAheadAndASurfaceChangeResetsIt() {
        engine.onVisibilityChanged(true);
        assertEquals(0, marker());
        runPosted();
        // Robolectric's clock does not advance while idling, so the marker is exactly now plus
        // 120000 ms.
        assertEquals(System.currentTimeMillis() + TWO_MINUTES, marker());

        engine.onSurfaceChanged(null, 0, 1, 1);
        assertEquals(0, marker());
    }

    @Test
    public void hidingOrDestroyingTheSurfaceDropsThePendingRefresh() {
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        runPosted();
        assertEquals(0, marker());

        engine.onVisibilityChanged(true);
        engine.onSurfaceDestroyed(null);
        runPosted();
        assertEquals(0, marker());
    }
}
