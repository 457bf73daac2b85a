/*
 * Starts AppStart through the resumed state under Robolectric and checks the help screen in one
 * test. The WebView that is the first child of the content view must have loaded a page that both
 * links to and defines the set and dsc anchors. Window insets applied to it must become its
 * margins, and the options menu must be accepted but stay empty.
 */
package com.solmeria.plugin.Worldwide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void showsHelpPageClearOfTheBarsWithAnEmptyMenu() {
        AppStart activity = Robolectric.buildActivity(AppStart.class).setup().get();
        WebView browser = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String page = Shadows.shadowOf(browser).getLastLoadDataWithBaseURL().data;
        for (String link : new String[] {"href=\"#set\"", "href=\"#dsc\"", "name=\"set\"", "name=\"dsc\""}) {
            assertTrue(link, page.contains(link));
        }

        // Each side of the expected margins comes from whichever bar sets it: left 5, right 7 and
        // bottom 126 from the navigation bar, and top 63 from the status bar.
        ViewCompat.dispatchApplyWindowInsets(browser, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 63, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(5, 0, 7, 126)).build());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) browser.getLayoutParams();
        assertEquals("5 63 7 126", mlp.leftMargin + " " + mlp.topMargin + " " + mlp.rightMargin + " " + mlp.bottomMargin);

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(0, menu.size());
    }
}
