package com.solmeria.plugin.Worldwide;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.solmeria.plugin.IDctService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the keyboard app's part: binds DctService through its intent action and makes every call
 * through IDctService, one command of the file named by -Dinput a line. Run it with the README's
 * keyboard command.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {
    static final int CAND_NUM = 6;

    @Test
    public void keyboard() throws Exception {
        Intent intent = new Intent("com.solmeria.plugin.IDctService").setPackage("com.solmeria.plugin.Worldwide");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        System.out.println("bind " + intent.getAction() + " -> " + info.serviceInfo.name);
        IDctService dct = IDctService.Stub.asInterface(
                Robolectric.buildService(DctService.class, intent).create().get().onBind(intent));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("input")), StandardCharsets.UTF_8)) {
            if (line.startsWith("keys ")) {
                dct.sendKeys(line.substring(5));
                System.out.println("sendKeys(\"" + line.substring(5) + "\")");
            } else if (line.startsWith("type ")) {
                type(dct, line.substring(5));
            } else if (line.startsWith("del ")) {
                System.out.println("delUsDb(\"\", \"" + line.substring(4) + "\") -> " + dct.delUsDb("", line.substring(4)));
            } else if (line.equals("data")) {
                System.out.println("GetData() -> " + dct.GetData());
            }
        }
    }

    /** Types the text a character at a time; a separator completes the word, and a space asks for the next word. */
    private void type(IDctService dct, String text) throws Exception {
        String fullText = "";
        String word = "";
        for (char c : text.toCharArray()) {
            boolean separator = !Character.isLetterOrDigit(c) && "'@#*".indexOf(c) < 0 && c < 127;
            if (separator && !word.isEmpty()) {
                dct.addUsDb(word, fullText, 0, 0);
                System.out.println("addUsDb(\"" + word + "\", \"" + fullText + "\", 0, 0)");
                word = "";
            }
            fullText += c;
            if (!separator) word += c;
            if (!separator || c == ' ') {
                System.out.println("CandidateList(\"" + fullText + "\", \"" + word + "\", \"" + word + "\", "
                        + CAND_NUM + ", true) -> " + dct.CandidateList(fullText, word, word, CAND_NUM, true));
            }
        }
    }
}
