/*
 * Binds DctService through its intent action and drives it through IDctService as a keyboard
 * would. The tests check both the lists it returns and the rows it leaves in the user database,
 * which they read directly. A stored row holds the word, its count and up to five following words,
 * newest first. setUp binds afresh before each test, and binding again inside a test shows that
 * learned words outlive the service instance. A candidate list gives a first status slot, then the
 * suggested word, the input as typed and the candidates.
 */
package com.solmeria.plugin.Worldwide;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmeria.plugin.IDctService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DctServiceTest {
    // sixteen key pairs; key[10][0] is '.'
    static final String KEYS = "qwertyuiopasdfghjklz.,xcvbnm?!-'";
    IDctService dct;

    static IDctService bind() {
        Intent intent = new Intent("com.solmeria.plugin.IDctService");
        return IDctService.Stub.asInterface(Robolectric.buildService(DctService.class, intent).create().get().onBind(intent));
    }

    /** Learns each word of the sentence as the keyboard does when the word is completed. */
    void learn(String sentence) throws Exception {
        // For "go home", end goes to 2 and then -1, giving addUsDb("go", "go") and then
        // addUsDb("home", "go home"); the loop stops once no further space is found.
        for (int end = 0; end >= 0; ) {
            end = sentence.indexOf(' ', end + 1);
            String upTo = end < 0 ? sentence : sentence.substring(0, end);
            dct.addUsDb(upTo.substring(upTo.lastIndexOf(' ') + 1), upTo, 0, 0);
        }
    }

    List<String> type(String... inputs) throws Exception {
        List<String> list = null;
        // Earlier inputs only build up the service's state, as keystrokes would; only the last
        // input's list is returned, or null when no input is given.
        for (String input : inputs) list = dct.CandidateList(input, input, input, 6, true);
        return list;
    }

    static SQLiteDatabase userDb() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(MySQLiteHelperu.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** The stored row of the word: cr, c, af1 ... af5, or null. */
    static String row(String word) {
        // The table is picked by the first letter, so "Paris" is read from usTB15, and the match
        // ignores case.
        try (SQLiteDatabase db = userDb();
             Cursor cur = db.rawQuery("select * from usTB" + (Character.toLowerCase(word.charAt(0)) - 'a')
                     + " where upper(cr) = upper(?)", new String[] {word})) {
            if (!cur.moveToFirst()) return null;
            StringBuilder sb = new StringBuilder(cur.getString(0));
            // Columns 0 to 6 are joined with bars, so an empty follower slot shows as nothing
            // between two bars.
            for (int i = 1; i < 7; i++) sb.append('|').append(cur.getString(i));
            return sb.toString();
        }
    }

    @Before
    public void setUp() {
        dct = bind();
    }

    @Test
    public void firstBindCreatesTheTablesAndALaterBindKeepsTheWords() throws Exception {
        try (SQLiteDatabase db = userDb();
             Cursor cur = db.rawQuery("select count(*) from sqlite_master where name glob 'usTB[0-9]*'", null)) {
            cur.moveToFirst();
            assertEquals(56, cur.getInt(0));
        }
        learn("weather");
        // A new service instance over the same database still suggests "weather" for "wea", so the
        // word was kept.
        dct = bind();
        assertEquals(Arrays.asList("", "weather", "wea", "weather"), type("wea"));
    }

    @Test
    public void learnsCountsCapitalsAndFollowers() throws Exception {
        learn("go home");
        learn("go out");
        learn("go now");
        // Using go three times gives followers newest first; using out again raises the count and
        // moves out to the front without duplicating it.
        assertEquals("go|3|now|out|home||", row("go"));
        learn("go out");
        assertEquals("go|4|out|now|home||", row("go"));
        assertEquals("home|1|||||", row("home"));

        learn("I saw Paris");
        assertEquals("Paris|1|||||", row("Paris"));
        // A capital right after a full stop is stored lowercase, while Paris, capitalised
        // mid-sentence, keeps it.
        dct.addUsDb("Rome", "Paris. Rome", 0, 0);
        assertEquals("rome|1|||||", row("rome"));

        learn("go say\"hi");
        assertEquals("say\"hi|1|||||", row("say\"hi"));
        // The count of go rises to 5, but the word holding a quote is not added to its followers.
        assertEquals("go|5|out|now|home||", row("go"));
        learn("go c"); // a word that is also a column name
        assertEquals("go|6|c|out|now|home|", row("go"));
    }

    @Test
    public void candidatesComeByLengthThenCountWithCapitalsAndNextWords() throws Exception {
        learn("cart care cart car cart care");
        // Shorter words come first and equal lengths go by count (cart 3, care 2); a capitalised
        // input capitalises every candidate.
        assertEquals(Arrays.asList("", "car", "car", "car", "cart", "care"), type("car"));
        assertEquals(Arrays.asList("", "Car", "Car", "Car", "Cart", "Care"), type("Car"));
        // An empty word after "cart " lists the words that followed cart, care before car.
        assertEquals(Arrays.asList("0", "0", "care", "car"), dct.CandidateList("a cart ", "", "", 6, true));
    }

    @Test
    public void candidatesRecoverATypoAndSplitTwoWordsRunTogether() throws Exception {
        learn("the weather");
        learn("see you");
        // The typo whe still leads to weather and seeyo splits into see you, both with 2 in the
        // first slot.
        assertEquals(Arrays.asList("2", "weather", "whe", "weather"), type("w", "wh", "whe"));
        assertEquals(Arrays.asList("2", "see you", "seeyo", "see you"), type("s", "se", "see", "seey", "seeyo"));
    }

    @Test
    public void unknownInputFirstGivesMissCountOne() throws Exception {
        assertEquals(Arrays.asList("1", "zq", "zq"), type("zq"));
    }

    @Test
    public void keysSetTheSeparatorAndKorean() throws Exception {
        learn("see you");
        dct.sendKeys(KEYS);
        // With the key set sent, see.y is read as see you.
        assertEquals(Arrays.asList("2", "see you", "see.y", "see you"), type("s", "se", "see", "see.", "see.y"));

        learn("hello");
        dct.sendKeys("\u3142w\u3148r" + KEYS.substring(4));
        assertEquals(Arrays.asList("", "hello", "hellx", "hello"), type("hellx"));
        learn("car cart");
        dct.sendKeys(KEYS); // back to Latin: the whole input is searched again
        assertEquals(Arrays.asList("", "cart", "cart", "cart"), type("cart"));
    }

    @Test
    public void forgetsAWordAndItsFollowerEntries() throws Exception {
        learn("go home");
        learn("go out");
        // A removed word returns 1 and also leaves go's followers; an empty or unknown word
        // returns 0.
        assertEquals(1, dct.delUsDb("", "home"));
        assertEquals(null, row("home"));
        assertEquals("go|2|out||||", row("go"));
        assertEquals(0, dct.delUsDb("", ""));
        assertEquals(0, dct.delUsDb("", "zzz"));
        learn("car car");
        learn("cr"); // words that are also column names
        assertEquals("cr|1|||||", row("cr"));
        // Deleting cr removes only that word, and car keeps its count and its follower.
        assertEquals(1, dct.delUsDb("", "cr"));
        assertEquals("car|2|car||||", row("car"));
    }

    @Test
    public void givesTheDisplayData() throws Exception {
        // A fresh service answers GetData with these ten strings.
        assertEquals(Arrays.asList("", "", "#395069", "#FFFFFF", "17", "3", "", "", "", ""), dct.GetData());
    }
}
