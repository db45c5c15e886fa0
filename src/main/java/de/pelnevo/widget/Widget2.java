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
 * The main widget providers class that inherits from {@link AppWidgetProvider}. This is a copy of the
 * {@link Widget} with its own layout.
 *
 */
public class Widget2 extends AppWidgetProvider {
    /**
     * Updates all widgets that are passed in as seperate views.
     *
     * @param context
     *            the application's context - give access to the remote views.
     * @param appWidgetManager
     *            the widget manager required for a widget.
     */
    private void updateWidgets(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        // Uses the widget2 layout. The single RemoteViews is shared by every id passed in.
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget2);

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Connect timeout 15 s, read timeout 20 s, the same as in Widget.
        imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader(new BaseImageDownloader(context, 15000, 20000))
                .build());

        // Appending the current time in milliseconds gives each request its own URL, so an earlier
        // cached map is not shown again.
        imageLoader.loadImage("https://www.wettergefahren.de/DWD/warnungen/warnapp/warning_map_de.png?" + System.currentTimeMillis(), new SimpleImageLoadingListener() {
            // Only the success callback updates the widgets. On failure or cancellation they keep
            // what they last showed.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                remoteViews.setImageViewBitmap(R.id.image, loadedImage);
                remoteViews.setViewVisibility(R.id.image, View.VISIBLE);

                Intent intent = new Intent(context, WebActivity.class);
                // With request code 0 and FLAG_UPDATE_CURRENT, every widget shares the same
                // PendingIntent.
                PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget, pending);

                // Ids come from the caller. An empty array means no widget is updated.
                for (int appWidgetId : appWidgetIds) {
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        });
    }

    /**
     * Refreshes actually all widgets.
     */
    private void refreshWidgets(final Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Only ids of Widget2 are refreshed. Instances of Widget are left alone.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget2.class));
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Called on widget creation ONLY.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onEnabled(final Context context) {
        // Broadcasts do not reach this, because onReceive below does not call the superclass
        // dispatch.
        super.onEnabled(context);
        refreshWidgets(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId,
                                          final Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Refreshes every instance, not only appWidgetId.
        refreshWidgets(context);
    }

    /**
     * Refreshes all widgets of this provider on any received broadcast.
     * <p>
     * {@inheritDoc}
     */
    public void onReceive(final Context context, final Intent intent) {

        // Any broadcast, regardless of action, refreshes all widgets of this provider. Without a
        // call to super.onReceive, the onUpdate, onEnabled and onAppWidgetOptionsChanged callbacks
        // are not dispatched from here.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget2.class));
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Updates the given widgets.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

}
