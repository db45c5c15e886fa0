/*
 * Home-screen widget provider that shows a downloaded warning map. Every entry point (onEnabled,
 * options changes, onReceive and onUpdate) ends in updateWidgets. That method downloads the image
 * asynchronously with Universal Image Loader. On success it puts the bitmap and a tap action that
 * opens WebActivity into one RemoteViews, then pushes it to each given widget id.
 */
package de.pelnevo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.pelnevo.R;
import de.pelnevo.activity.WebActivity;

/**
 * The main widget provider class that inherits from {@link AppWidgetProvider}
 * and shows the current warning map.
 *
 */
public class Widget extends AppWidgetProvider {

    /**
     * Updates all widgets that are passed in as seperate views.
     *
     * @param context
     *            the application's context - give access to the remote views.
     * @param appWidgetManager
     *            the widget manager to obtain all run-time information about our widgets.
     */
    private void updateWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // One RemoteViews instance is built before the download starts. The callback fills it in
        // and shares it across all ids.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The loader singleton is configured on every update with a 15000 ms connect timeout and a
        // 20000 ms read timeout.
        imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new BaseImageDownloader(context, 15000, 20000))
                .build());
        // Adding the current time in milliseconds as a query gives each request a distinct URI, so
        // a copy cached under an earlier URI is not reused.
        imageLoader.loadImage("https://www.wettergefahren.de/DWD/warnungen/warnapp/warning_map_de.png?" + System.currentTimeMillis(), new SimpleImageLoadingListener() {
            // Only the success callback is handled. If the download fails or is cancelled, nothing
            // is pushed and the widgets keep their previous content.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                remoteViews.setImageViewBitmap(R.id.image, loadedImage);
                remoteViews.setViewVisibility(R.id.image, View.VISIBLE);

                Intent intent = new Intent(context, WebActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT means each update reuses the same
                // PendingIntent rather than creating a new one.
                PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget, pending);

                // An empty id array means the bitmap is loaded but never shown.
                for (int appWidgetId : appWidgetIds) {
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        });
    }

    /**
     * Looks up every instance of this provider, not just the widget that triggered the call.
     */
    private void refreshWidgets(final Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget.class));
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Called on widget creation ONLY.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        refreshWidgets(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId,
                                          final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A change to one widget's options, such as a resize, redraws all instances.
        refreshWidgets(context);
    }

    /**
     * Refreshes all widgets of this provider on any received broadcast.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // This override doesn't call super, so AppWidgetProvider's own dispatch to onUpdate,
        // onEnabled and the other callbacks does not run for broadcasts. Each broadcast redraws
        // every instance here instead.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget.class));
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Updates the given widgets.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Unlike refreshWidgets, this updates only the ids passed in.
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }
}
