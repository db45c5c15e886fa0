/*
 * Starts the main screen through the full Robolectric lifecycle and prints, rather than asserts,
 * what a user would see: the address the web view last loaded and each options-menu title, marked
 * when hidden.
 */
package de.pelnevo;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.pelnevo.activity.WebActivity;

/** The start: launches the main screen as Android does and prints what it holds. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("Web view shows: " + shadowOf(webView).getLastLoadedUrl());
        // The popup menu is never shown; it only supplies an empty Menu for onCreateOptionsMenu to
        // fill.
        Menu menu = new PopupMenu(activity, webView).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle() + (menu.getItem(i).isVisible() ? "" : " (hidden)"));
        }
    }
}
