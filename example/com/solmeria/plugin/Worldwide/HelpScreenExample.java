package com.solmeria.plugin.Worldwide;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the launcher's part: starts AppStart up to the resumed state and prints what the help
 * screen shows. Run it with the README's help-screen command.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpScreenExample {

    @Test
    public void launch() {
        AppStart activity = Robolectric.buildActivity(AppStart.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView browser = (WebView) content.getChildAt(0);
        String page = Shadows.shadowOf(browser).getLastLoadDataWithBaseURL().data;

        Matcher m = Pattern.compile("<a (href|name)=\"([^\"]*)\">([^<]*)</a>").matcher(page);
        while (m.find()) System.out.println(m.group(1) + " " + m.group(2) + " -> " + m.group(3));
        System.out.println("page text: " + page.replaceAll("<style>.*</style>", "").replaceAll("<[^>]*>", " ")
                .replaceAll("\\s+", " ").trim());

        // The window hands the page a 63 px status bar and a 126 px navigation bar, as a phone would.
        ViewCompat.dispatchApplyWindowInsets(browser, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 63, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 126)).build());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) browser.getLayoutParams();
        System.out.println("margins: left=" + mlp.leftMargin + " top=" + mlp.topMargin
                + " right=" + mlp.rightMargin + " bottom=" + mlp.bottomMargin);

        RoboMenu menu = new RoboMenu(activity);
        System.out.println("onCreateOptionsMenu: " + activity.onCreateOptionsMenu(menu)
                + ", items: " + menu.size());
    }
}
