/*
 * Drives the main screen as a user would and checks where each choice leads: pages loaded in its
 * web view, activities started by intent, dialogs, toasts and the pinned widget. Each test gets a
 * freshly launched activity, chooses menu items through the window, answers dialogs by clicking
 * their buttons and then reads Robolectric's records of loaded URLs, started intents and toasts.
 */
package de.pelnevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.pelnevo.R;
import de.pelnevo.wallpaper.LiveWallpaper;
import de.pelnevo.widget.Widget;
import donation.DonationHelper;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String SITE = "http://storm-warning.example";

    private WebActivity activity;
    private WebView webView;
    private AppWidgetManager widgetManager;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        widgetManager = AppWidgetManager.getInstance(activity);
    }

    /**
     * DonationHelper keeps the donated flag in a static field that outlives the activity, so a
     * test that sets it would otherwise change the donate tests that follow.
     */
    @After
    public void unpay() {
        DonationHelper.setDonated(false);
    }

    /** Chooses an options-menu item through the window, as a user's tap does. */
    private void choose(int itemId) {
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next activity started,
     * and null once none is left.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main looper, so a dismissal or a started activity
        // is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressBack() {
        // Sends a whole press, down then up, as a hardware back button produces it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainScreenShowsTheSiteAndKeepsFollowedLinks() {
        assertEquals(SITE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getBuiltInZoomControls());
        assertTrue(webView.getSettings().getUseWideViewPort());
        assertFalse(webView.isVerticalScrollBarEnabled());

        // Returning true means the activity takes the link itself: it loads it in the same web
        // view and starts no other app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SITE + "/karte"));
        assertEquals(SITE + "/karte", shadowOf(webView).getLastLoadedUrl());
        assertNull(nextStarted());
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        // Two history entries: the first back returns to the site, the second, with no page left
        // to go back to, finishes the activity.
        shadowOf(webView).pushEntryToHistory(SITE);
        shadowOf(webView).pushEntryToHistory(SITE + "/kontakt");
        pressBack();
        assertEquals(SITE, webView.getUrl());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addWidgetIsHiddenOnlyWherePinningIsUnsupported() {
        for (boolean supported : new boolean[] {true, false}) {
            shadowOf(widgetManager).setRequestPinAppWidgetSupported(supported);
            // A fresh menu on each pass, so the count of eight comes from one call only; the
            // add-widget item is always present and only its visibility follows pinning support.
            Menu menu = new PopupMenu(activity, webView).getMenu();
            activity.onCreateOptionsMenu(menu);
            assertEquals(8, menu.size());
            assertEquals(supported, menu.findItem(R.id.menuAddWidget).isVisible());
        }
    }

    @Test
    public void addWidgetPinsTheWidgetAndCloses() {
        shadowOf(widgetManager).setRequestPinAppWidgetSupported(true);
        choose(R.id.menuAddWidget);
        // The shadow grants the pin request at once, so exactly one Widget id exists afterwards.
        assertEquals(1, widgetManager.getAppWidgetIds(new ComponentName(activity, Widget.class)).length);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addWidgetToastsWherePinningIsRefused() {
        shadowOf(widgetManager).setRequestPinAppWidgetSupported(false);
        choose(R.id.menuAddWidget);
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoShowsTheAppAndOpensBothPublishers() {
        choose(R.id.menuInfo);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.info_text), shadowOf(dialog).getMessage().toString());
        // The neutral button only closes the dialog; the two others each open a store search,
        // positive for the first publisher and negative for the second.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());

        // Masking with flags checks that both bits are set while allowing any other flags the
        // intent carries.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        String[] publishers = {"Example Publisher A", "Example Publisher B"};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < 2; i++) {
            choose(R.id.menuInfo);
            click((AlertDialog) ShadowAlertDialog.getLatestDialog(), buttons[i]);
            Intent intent = nextStarted();
            assertEquals("market://search?q=pub:" + publishers[i], intent.getDataString());
            assertEquals(flags, intent.getFlags() & flags);
        }
    }

    @Test
    public void infoToastsWhereNoStoreAnswers() {
        // With activity checking on, starting an intent that no activity resolves fails, as on a
        // device without a store, so the app's toast shows instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        choose(R.id.menuInfo);
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setWallpaperOpensTheChooserWithLiveWallpaper() {
        choose(R.id.menuSetWallpaper);
        Intent intent = nextStarted();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The chooser intent names LiveWallpaper as the wallpaper to offer.
        assertEquals(new ComponentName(activity, LiveWallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void setWallpaperToastsWhereNoChooserAnswers() {
        shadowOf(activity.getApplication()).checkActivities(true);
        choose(R.id.menuSetWallpaper);
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateAsksFirstAndOnlyYesStartsTheDonation() {
        choose(R.id.menuDonate);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.download_donate), shadowOf(dialog).getTitle().toString());
        // Declining leaves no toast, so startDonation was never reached; the toast after yes is
        // the donation stub's answer.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(ShadowToast.getLatestToast());

        choose(R.id.menuDonate);
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Donating is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateStartsAtOnceOnceDonated() {
        DonationHelper.setDonated(true);
        choose(R.id.menuDonate);
        // A donor gets no dialog at all; the donation starts directly.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals("Donating is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactAndImprintLoadInTheWebView() {
        choose(R.id.menuContact);
        assertEquals(SITE + "/kontakt", shadowOf(webView).getLastLoadedUrl());
        choose(R.id.menuImprint);
        assertEquals(SITE + "/impressum", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void facebookAndTwitterOpenInAnotherApp() {
        choose(R.id.menuFacebook);
        Intent facebook = nextStarted();
        choose(R.id.menuTwitter);
        Intent twitter = nextStarted();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/examplepage/", facebook.getDataString());
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/examplepage/", twitter.getDataString());
    }
}
