package de.pelnevo.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;

import de.pelnevo.widget.Widget;
import de.pelnevo.widget.Widget2;

/**
 * Broadcast receiver called on start-up to pass on the intent to the widget receivers.
 *
 */
public class StartupReceiver extends BroadcastReceiver {

	/**
	 * Sends a broadcast to all implicit receivers managed by the request intent. Only required for
	 * Android API >= 26.
	 *
	 * @param context     the application context.
	 * @param intent      the BraodcastIntent that will be resolved and then
     *                    passed on.
	 */
	public static void sendExplicitBroadcast(Context context, Intent intent) {
        // From API 26, implicit broadcasts no longer reach manifest receivers. Each match
        // therefore gets its own copy with an explicit component.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(intent, 0);

        // An empty match list sends nothing.
        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(intent);
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                    resolveInfo.activityInfo.name);
            explicit.setComponent(cn);
            context.sendBroadcast(explicit);
        }
    }

	/**
	 * Called when the broadcast is received.
	 * <p>
	 * On receiving, the method extracts the widget ids
	 * currently active and intents the update for these id's.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(StartupReceiver.class.getSimpleName(), "Action: " + intent.getAction());

		// collect the ids of all active widgets
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The id array may be empty when no widget of this provider is placed. The update is sent
		// anyway.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				Widget.class));

		// restore all views and pass on to the widget
		Intent widgetIntent = new Intent(context, Widget.class);
		widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

		// From API 26 the update goes through sendExplicitBroadcast; older versions broadcast the
		// intent directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    sendExplicitBroadcast(context, widgetIntent);
		} else {
		    context.sendBroadcast(widgetIntent);
        }

		// Same sequence for the second provider. A new intent is needed because the first one
		// targets Widget.
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
						Widget2.class));
		widgetIntent = new Intent(context, Widget2.class);
		widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			sendExplicitBroadcast(context, widgetIntent);
		} else {
			context.sendBroadcast(widgetIntent);
		}
	}
}
