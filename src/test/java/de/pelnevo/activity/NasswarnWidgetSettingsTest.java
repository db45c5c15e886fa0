/*
 * Checks that the widget settings screen always hands the widget id from its starting intent back
 * as an OK result, whether the user saves, presses back or just leaves the screen. configure runs
 * the screen up to resumed, forWidget builds the starting intent and assertReturned checks the
 * finished result; a launch that carries an id shows that id in a toast.
 */
package de.pelnevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.pelnevo.R;

@RunWith(RobolectricTestRunner.class)
public class NasswarnWidgetSettingsTest {

    private static ActivityController<NasswarnWidgetSettings> configure(Intent intent) {
        return Robolectric.buildActivity(NasswarnWidgetSettings.class, intent).setup();
    }

    private static void assertReturned(Activity activity, int widgetId) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The default -7 differs from INVALID_APPWIDGET_ID, so a result without the extra fails
        // the last test instead of passing as the invalid id.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -7));
    }

    private static Intent forWidget(int widgetId) {
        return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void saveReturnsTheWidgetId() {
        NasswarnWidgetSettings activity = configure(forWidget(7)).get();
        assertEquals("widgetId: 7", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.save).performClick();
        assertReturned(activity, 7);
    }

    @Test
    public void backAndLeavingTheScreenAlsoReturnTheWidgetId() {
        NasswarnWidgetSettings backed = configure(forWidget(8)).get();
        backed.onBackPressed();
        assertReturned(backed, 8);

        // pause() alone, with neither back nor save, must already set the result and finish the
        // screen.
        NasswarnWidgetSettings left = configure(forWidget(9)).pause().get();
        assertReturned(left, 9);
    }

    @Test
    public void withoutExtrasItReturnsTheInvalidId() {
        NasswarnWidgetSettings activity = configure(new Intent()).get();
        assertNull(ShadowToast.getLatestToast());
        activity.findViewById(R.id.save).performClick();
        assertReturned(activity, AppWidgetManager.INVALID_APPWIDGET_ID);
    }
}
