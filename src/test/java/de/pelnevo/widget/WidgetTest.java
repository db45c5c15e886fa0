/*
 * Places widgets through the Robolectric widget manager and checks their image view once the map
 * loads end, with the map coming from the WarningMapServer stub. Each test hands the image loader
 * a downloader and a one-thread pool, places widgets or broadcasts to a provider, then waits on
 * the pool's completed-task count before reading the view the manager holds for each id.
 */
package de.pelnevo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.pelnevo.R;
import de.pelnevo.activity.WebActivity;
import mapserver.WarningMapServer;

/** The widgets, with the map served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * One thread, passed to the image loader as its task executor, so getCompletedTaskCount counts
     * finished map loads exactly.
     */
    private final ThreadPoolExecutor loads = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    private Application context;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(context);
    }

    @After
    public void tearDown() {
        // The image loader is a process-wide singleton that ignores init while initialized;
        // destroying it lets the next serve install a new downloader.
        ImageLoader.getInstance().destroy();
        loads.shutdownNow();
    }

    /** Puts the stand-in server in place; the widgets' own init() then leaves it there. */
    private void serve(byte[] png) {
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new WarningMapServer(png)).taskExecutor(loads).build());
    }

    private static byte[] map(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank PNG of the given size; only its width is checked later.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Delivers the broadcasts sent so far, then waits for that many map loads to end. The host
     * places the first widget of a test with two calls of the provider (enabled, update), a later
     * one with one.
     */
    private void awaitLoads(int count) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 10 ms for at most 500 rounds, about five seconds, and goes on even when
        // fewer loads ended; the second idle delivers what the finished loads posted to the main
        // thread.
        for (int i = 0; i < 500 && loads.getCompletedTaskCount() < count; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A broadcast with no action, so that only the named provider receives it. */
    private void broadcastTo(Class<?> provider) {
        context.sendBroadcast(new Intent(context, provider));
    }

    private ImageView image(int widgetId) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(R.id.image);
    }

    @Test
    public void widgetShowsTheServedMapAndOpensTheMainScreen() throws Exception {
        serve(map(40, 30));
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
        broadcastTo(Widget.class);
        // Three loads: enabled and update from placing the first widget, plus one for the
        // broadcast.
        awaitLoads(3);

        ImageView image = image(id);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());

        // Clicking the widget's whole view must open the main screen.
        shadowOf(manager).getViewFor(id).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(new ComponentName(context, WebActivity.class), opened.getComponent());
    }

    @Test
    public void failedLoadLeavesTheWidgetAsItWas() throws Exception {
        serve(null);
        int id = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
        broadcastTo(Widget.class);
        awaitLoads(3);

        // The downloader throws for a null PNG, so the failed load must leave the image invisible
        // and empty.
        assertEquals(View.INVISIBLE, image(id).getVisibility());
        assertNull(image(id).getDrawable());
    }

    @Test
    public void widget2ShowsTheMapInItsOwnLayoutForItsOwnIdsOnly() throws Exception {
        serve(null);
        int first = shadowOf(manager).createWidget(Widget.class, R.layout.widget);
        awaitLoads(2);
        // The first widget's loads failed against the null server; destroying the loader lets
        // serve install a server with a map.
        ImageLoader.getInstance().destroy();
        serve(map(40, 30));
        int second = shadowOf(manager).createWidget(Widget2.class, R.layout.widget2);
        broadcastTo(Widget2.class);
        // Four in all, as the same pool serves both configurations: two for the first widget, one
        // for placing the second, one for the broadcast.
        awaitLoads(4);

        assertEquals(View.VISIBLE, image(second).getVisibility());
        assertEquals(ImageView.ScaleType.CENTER_CROP, image(second).getScaleType());
        // The broadcast reached only Widget2, so the first widget stays as its failed load left
        // it.
        assertEquals(View.INVISIBLE, image(first).getVisibility());
    }
}
