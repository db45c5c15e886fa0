/*
 * Checks that the boot broadcast makes the start-up receiver send one widget update per provider,
 * each carrying only the ids placed for that provider.
 */
package de.pelnevo.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.pelnevo.widget.Widget;
import de.pelnevo.widget.Widget2;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {

    @Test
    public void bootSendsEachProviderItsPlacedIds() {
        Application context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Id 1 goes to Widget and id 2 to Widget2, matching the loop below, which expects id i + 1
        // for providers[i].
        shadowOf(manager).bindAppWidgetId(1, new ComponentName(context, Widget.class));
        shadowOf(manager).bindAppWidgetId(2, new ComponentName(context, Widget2.class));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the start-up receiver alone; the updates it sends stay undelivered.
        shadowOf(Looper.getMainLooper()).runOneTask();

        // The recorded broadcasts start with the boot broadcast itself at index 0, so the two
        // updates sit at 1 and 2, Widget's first.
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        assertEquals(3, sent.size());
        Class<?>[] providers = {Widget.class, Widget2.class};
        for (int i = 0; i < 2; i++) {
            Intent update = sent.get(i + 1);
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
            assertEquals(new ComponentName(context, providers[i]), update.getComponent());
            assertArrayEquals(new int[] {i + 1}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        }
    }
}
