/*
 * Main screen: a WebView showing the site, plus an options menu. The menu routes to widget
 * pinning, an info dialog, the live wallpaper picker, a donation flow, site pages and external
 * profiles. Store links and non-web links from the page go through startLinkActivity, which shows
 * a toast when no app can handle the intent. onCreateOptionsMenu hides the add-widget item
 * whenever isWidgetPinUnavailable reports true. The back key steps through web history before
 * falling back to the default behaviour.
 */
package de.pelnevo.activity;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.pelnevo.R;
import de.pelnevo.wallpaper.LiveWallpaper;
import de.pelnevo.widget.Widget;

import donation.DonationHelper;

/**
 * The main activity with the web view.
 *
 */
public class WebActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate. onKeyDown and the contact and imprint menu items rely on it being set.
     */
    private WebView webView;

    /**
     * The positive and negative buttons each open a store search through startLinkActivity, and
     * the neutral button only dismisses. Any exception while building the dialog is swallowed, so
     * nothing is shown.
     */
    private void showInfoDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.info_text))
                    .setPositiveButton(R.string.info_button, (dialog, which) -> openFirstPublisherMarket(dialog, which))
                    .setNegativeButton(R.string.info_button_daniel, (dialog, which) -> openSecondPublisherMarket(dialog, which))
                    .setNeutralButton(android.R.string.yes, (dialog, which) -> dismissDialog(dialog, which))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } catch (final Exception ex) {
        }
    }

    /**
     * Shows the dialog for pinning the widget to the home screen.
     */
    private void requestPinWidget() {
        // Pin requests exist only from API 26 (O). Below that this method does nothing, and the
        // menu item is hidden anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
                // The launcher may not offer pinning even on API 26 or later, so this is checked
                // before requesting.
                if (manager.isRequestPinAppWidgetSupported()) {
                    ComponentName theWidget = new ComponentName(getApplicationContext(), Widget.class);
                    // The null extras and null callback mean no options are passed and no success
                    // notification comes back. The activity closes right after the request.
                    manager.requestPinAppWidget(theWidget, null, null);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Starts as true, so the item stays hidden on API levels below 26 and whenever the support
     * check throws. For example, on API 25 the check is skipped, true is returned and the
     * add-widget item disappears.
     */
    private boolean isWidgetPinUnavailable() {
        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        boolean isPinAppWidgetUnavailable = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                isPinAppWidgetUnavailable = !manager.isRequestPinAppWidgetSupported();
            }
        } catch (Exception e) {
        }
        return isPinAppWidgetUnavailable;
    }

    private void openFirstPublisherMarket(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher A"));
        // NO_HISTORY drops the store screen from the back stack once the user leaves it.
        // NEW_DOCUMENT opens it as a separate entry in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startLinkActivity(intent);
    }

    private void openSecondPublisherMarket(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher B"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startLinkActivity(intent);
    }

    /**
     * Catches only ActivityNotFoundException, which is thrown when no installed app handles the
     * intent. The user gets a toast instead of a crash.
     */
    private void startLinkActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares the listener signature so it can be passed as a method reference. It needs no
     * activity state.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Only the positive button starts the donation. The negative button matches no case, and the
     * dialog just closes.
     */
    private void onDonateDialogClick(DialogInterface dialog, int buttonId) {
        switch (buttonId) {
            case DialogInterface.BUTTON_POSITIVE: {
                DonationHelper.startDonation(getApplicationContext());
                break;
            }
        }
    }

    /**
     * Guarded for API 16 (JELLY_BEAN) and up. The extra preselects LiveWallpaper in the system
     * picker, so the user only has to confirm.
     */
    public void setAsLiveWallpaper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this,
                        LiveWallpaper.class));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webView);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setVerticalScrollBarEnabled(false);
        // Keeps every followed web link inside this web view. Other schemes (mail, phone, store)
        // go to the app that handles them.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web URLs are loaded into this view explicitly. Returning true below stops the
                // WebView from loading the URL on its own. Any other scheme, such as a mailto
                // link, becomes an ACTION_VIEW intent instead.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    startLinkActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        webView.loadUrl("http://storm-warning.example");
    }

    /**
     * Returning true makes the menu visible. Visibility is decided once, when the menu is
     * inflated.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (isWidgetPinUnavailable()) {
            MenuItem menuItem = menu.findItem(R.id.menuAddWidget);
            menuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history. On the first page it reaches super, which closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Most cases break and fall through to super, which returns false for items it doesn't know.
     * The donate and Facebook cases return true directly.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menuAddWidget:
                requestPinWidget();
                break;

            case R.id.menuInfo:
                showInfoDialog();
                break;

            case R.id.menuSetWallpaper:
                setAsLiveWallpaper();
                break;

            case R.id.menuDonate:
                // Users who have not donated get a yes/no confirmation first. Those who already
                // have go straight to startDonation.
                if (! DonationHelper.isDonated(getApplicationContext())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    DialogInterface.OnClickListener listener = (dialog, buttonId) -> onDonateDialogClick(dialog, buttonId);
                    builder.setTitle(R.string.download_donate)
                            .setPositiveButton(getText(android.R.string.yes), listener)
                            .setNegativeButton(getText(android.R.string.no), listener)
                            .show();
                } else {
                    DonationHelper.startDonation(getApplicationContext());
                }
                return true;

            case R.id.menuContact:
                // Contact and imprint load inside the web view rather than in an external browser.
                webView.loadUrl("http://storm-warning.example/kontakt");
                break;

            case R.id.menuImprint:
                webView.loadUrl("http://storm-warning.example/impressum");
                break;

            case R.id.menuFacebook: {
                Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/"));
                startActivity(fbIntent);
                return true;
            }

            case R.id.menuTwitter: {
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplepage/"));
                startActivity(twitterIntent);
                break;
            }

        }
        return super.onOptionsItemSelected(item);
    }
}
