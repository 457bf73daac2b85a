/*
 * Shows a static help page inside a full-screen WebView: onCreate builds the page as an inline
 * HTML string, sizes the WebView, installs a window-insets listener and then loads the string. The
 * listener runs whenever the system dispatches insets. It turns the system-bar insets into margins
 * on the WebView and re-shows the status bar, so the page never sits under the bars. No state is
 * kept beyond the views themselves.
 */
package com.solmeria.plugin.Worldwide;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class AppStart extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page is one self-contained document: the two links at the top jump to the anchors
        // named set and dsc further down, and the style block removes link underlines except on
        // hover.
        String html = "<html><style>A:link {color:black;text-decoration:none;}" +
                        " A:visited {color:black;text-decoration:none;}" +
                        " A:active  {color:black;text-decoration:none;}" +
                        " A:hover  {color:444444;text-decoration:underline}" +
                        "</style>" +
                        "<body><font size=3><a href=\"#set\">1.Setting</a><br><a href=\"#dsc\">2.Description of app</a></font><br><br><font size=4>" +
                            "<b><a name=\"set\">1. Setting</a></b><br>To utilize this app, go to B16x2 Keyoard that <font color=\"0080C0\">was already set as default keyboard</font>," +
                            " <br><br>and at special mode, <br>long press [lang] &#x2192 1st or 2nd dictionary settings &#x2192 select dictionary &#x2192 Worldwide. <br><br>" +
                            "After that, you can see a list of your accumulated words at the top when you type a word.<br><br>Attention : you cannot see it at the Tutor's own keyboard - shown at game mode or before being set as default keyboard. <br><br>" +
                            "<b><a name=\"dsc\">2.Description of app</a></b><br>This app is for word prediction for any language worldwide within B16x2 Keyboard." +
                            " If there exists each language's edition like \"B16x2 English Prediction\", you should selelct it. Otherwise you can utilize this. <br><br>" +
                            "This app does not have its own dictionary DB, but utilize only your data. The more your data are accumulated, the more effectively it works. <br><br> " +
                            "1. If this app is not connected to B16x2 Keyboard because you do not use this app long, you need to run this app and see this screen once. <br><br>" +
                            "2. If you have trouble with speed in a low level device, you are recommended \"no sound\". <br><br>" +
                            "3. You can remove wrong or unnecessary words from your vocabularies by long press a word of the list.<br><br>" +
                            "** Ascii symbols except #*'@ are regarded as a separator, inputting which will complete composing text. <br>" +
                            "<br>4. As long as usage count is not off, a new word is auto saved after the next word is completely input to increase its correctness. " +
                            "When you need to save a word instantly like a password or email address, you can do it by selecting it from word list.  <br><br>" +
                            "** When you input in a password-inputting field, you can include special characters except space and save them all as a new word. If in so rare cases you have trouble transforming a letter to capital (by tapping caps), you can first change the entire keyboard to capital (by long-press caps) and then input a capital letter.<br> <br>" +
                            "** Email address can be all saved as a word by utilizing period(.) of symbol mode. <br>" +
                            "<br>5. After your vocabulraries are enough accumulated, you can try auto correction on. At first you should keep it off. Because it compares the typed word with your accumulated vocabularies, you should try it on after a lot of typing. Otherwise you should ignore it. <br><br>" +
                            "Regardless of auto correction on or off, you can write the typed word as it is by selecting the first word that is always the same as typed, or [&#x2192] in input method1. <br>" +
                            "<br>6. If back-revise mode(delete or add at the end of the completed word) does not work on special devices, you can quit it by long press [F5]. <br><br>" +
                            "* Any third party developers can develop their own word prediction app plugged in B16x2 Keyboard: <font color=\"0080C0\">www.vendor.example/b16x2/crdict.html</font>. <br><br> " +
                        "<br></font></body></html>";

        WebView browser = new WebView(this);

        // Width fills the parent and height wraps the content; once setContentView attaches the
        // view, the content frame converts these plain params into its own margin-capable params.
        browser.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(browser);
        // Keep the page clear of the system bars and keep the status bar visible
        ViewCompat.setOnApplyWindowInsetsListener(browser, (v, windowInsets)->{
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The cast holds only because the view is already attached to the content frame, whose
            // params carry margins; the plain params built above would not allow it.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Each margin equals the bar thickness on that side, so a 24-pixel top inset gives a
            // 24-pixel top margin.
            mlp.leftMargin = systemBars.left;
            mlp.topMargin = systemBars.top;
            mlp.rightMargin = systemBars.right;
            mlp.bottomMargin = systemBars.bottom;
            v.setLayoutParams(mlp);

            // A new controller is built on every insets pass and the status bar is shown again
            // each time, so a bar hidden elsewhere comes back on the next dispatch.
            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), v);
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars());
            // Returning the insets unconsumed leaves them available to the rest of the dispatch.
            return windowInsets;
        });
            // The string is rendered as UTF-8 HTML with no base URL; only the in-page anchors
            // navigate.
            browser.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Returning true lets the options menu be displayed, but no items are ever added to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
