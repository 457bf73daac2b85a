/*
 * Serves word candidates for a text input from a learned word store, and updates that store as
 * words are committed or removed. Words live in 56 SQLite tables, usTB0 to usTB55, and getN of a
 * word's first character picks the table. Each row keeps the word cr, a use count c and up to five
 * follower words af1 to af5, newest first. onBind creates the tables when the database file is
 * missing and opens usDatabase, the handle every stub method reads. Writes close it, take a
 * writable handle and then reopen it. The stub keeps state across calls (key layout, autoup,
 * lastInput, missCount, prlist), and that state shapes later candidate lists.
 */
package com.solmeria.plugin.Worldwide;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.RemoteException;

import com.solmeria.plugin.IDctService;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls reach the store only through the binder that onBind returns, so usDatabase is open before
 * any stub method runs.
 */
public class DctService extends Service {
    /**
     * Built with this service; every read and write handle below comes from it.
     */
    MySQLiteHelperu dbHelper;
    /**
     * Shared read handle. addUsDb and delUsDb close it before writing and assign a fresh one
     * afterwards, so it must be reassigned after every close or later queries would hit a closed
     * database.
     */
    SQLiteDatabase usDatabase;
    public DctService() {
        dbHelper = new MySQLiteHelperu(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Tables are created only when the database file does not exist yet, so a file left from
        // an earlier run keeps its learned words.
        if (!this.getDatabasePath(MySQLiteHelperu.DB_NAME).exists()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Creates usTB0 to usTB55, one table per value getN can return. Columns are read by
            // position elsewhere (0 cr, 1 c, 2 to 6 af1 to af5), so their order must stay as
            // written.
            for (int i = 0; i < 56; i++) {
                db.execSQL("create table usTB" + i +
                        "(cr text not null, c integer not null, af1 text not null, af2 text not null, af3 text not null, af4 text not null, af5 text not null);");
            }
        }
        // Opened on every bind and kept in usDatabase for the stub's queries.
        usDatabase = dbHelper.getReadableDatabase();
        return myBinder;
    }

    /**
     * Binder implementation. Its fields persist between client calls, so the outcome of one call
     * (missCount, lastInput, prlist, autoup) changes how the next one is answered.
     */
    private final IDctService.Stub myBinder = new IDctService.Stub() {
        // Sixteen key pairs filled by sendKeys. CandidateList reads key[10][0], and key[11][0]
        // when hasVariant is set, as characters that may separate two words.
        private char key[][] = new char[16][2];
        // Last list handed out by CandidateList. It is reused and edited in place when a lookup
        // finds nothing, and delUsDb clears it after a successful delete.
        List<String> prlist = null;
        // Number of consecutive inputs whose direct prefix lookup found nothing. It is reset to 0
        // when that lookup finds a candidate or the input is empty.
        int missCount = 0;
        // Last lookup word (after case and LNG handling) that produced candidates; CandidateList
        // derives its split prefix from it.
        String lastInput = "";
        // Set by preWord when the input starts a sentence or line. When set, follower suggestions
        // are capitalised and addUsDb stores a capitalised word in lower case.
        boolean autoup = false;
        // Set by sendKeys from the optional 33rd character; it enables key[11][0] as a second
        // separator key.
        boolean hasVariant = false;
        // 1 when sendKeys saw more than one first-of-pair key in its checked range; CandidateList
        // then looks up the input without its last character.
        int LNG=0;

        // Returns a fixed ten-entry list of strings; nothing in this class reads it, and its
        // meaning is left to the caller.
        @Override
        public List<String> GetData() throws RemoteException {
            List<String> colorList = new ArrayList<String>();
            colorList.add("");
            colorList.add("");
            colorList.add("#395069");
            colorList.add("#FFFFFF");
            colorList.add("17");
            colorList.add("3");
            colorList.add("");
            colorList.add("");
            colorList.add("");
            colorList.add("");
            return colorList;
        }
        // Expects at least 32 characters, read as 16 pairs: even positions go to key[i][0] and odd
        // positions to key[i][1], so a shorter string throws on the array access. A 33rd character
        // '1' turns hasVariant on; any other character, or none, turns it off.
        @Override
        public void sendKeys(String keyStr) throws RemoteException {
            char kList[] = keyStr.toCharArray();
            // Clears the whole table first so no pair from an earlier layout survives.
            for(int i=0; i<16;i++)for(int j=0;j<2;j++) key[i][j] = 0;
            int k=0;
            for(int i=0;i<16;i++) {
                key[i][0] = kList[i*2];
                // Counts first-of-pair characters lying strictly between the two bounds. For
                // example, two such keys give k = 2 and LNG = 1, while one gives LNG = 0.
                if (key[i][0] > '\u3130' && key[i][0] < '\u3162') k++;
                if ((i*2+1) > 31) break;
            }
            if (k > 1) LNG = 1;
            else LNG = 0;

            for(int i=0; i<16;i++) {
                key[i][1] = kList[i * 2 + 1];
            }

            if (kList.length > 32) {
                if (kList[32] == '1') hasVariant = true;
                else hasVariant = false;
            } else hasVariant = false;
        }
        // Builds the candidate list for the word being typed. Entry 0 is a status (missCount, or
        // "2" for a split two-word candidate), entry 1 the predicted word and entry 2 the raw
        // input; candidates follow from entry 3. The add loops stop at candNum + 2 entries, so
        // candNum 10 gives at most 9 candidates. Strategies run in order and the first that yields
        // a candidate returns: direct prefix match, then a split into prefix plus next word, then
        // single-character wildcards, then the prefix alone; failing all, the previous list or a
        // bare header.
        @Override
        public List<String> CandidateList(String fullText, String curCand, String preInput, int candNum, boolean composing) {
            List<String> result = new ArrayList<String>();
            String preWord;
            String prefix;
            String pattern;
            String sql;
            boolean candUpper = false;
            int pos;
            Cursor cur;
            String word = preInput;

            // With nothing typed, the list is "0", "0" followed by the non-empty followers of the
            // previous word, so followers start at entry 2 here rather than 3. Resetting missCount
            // and lastInput starts miss tracking afresh for the next word.
            if (word.equals("")) {
                missCount = 0;
                lastInput = "";
                result.add("0");
                result.add("0");
                // Also sets autoup, which decides below whether followers are capitalised.
                preWord = preWord(preInput, fullText); // return previous(left hand side) word before input word
                if (!preWord.equals("")) {
                    // Looks the previous word up case-insensitively in the table for its first
                    // character; only the first matching row is used.
                    sql = "select * from usTB" + getN(preWord.charAt(0))
                            + " where upper(cr) = upper(?)";
                    cur = usDatabase.rawQuery(sql, new String[]{preWord});
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        // Columns 2 to 6 are af1 to af5, the followers newest first; empty slots
                        // are skipped.
                        if (!cur.getString(2).equals("")){
                            if (autoup) result.add(cap(cur.getString(2)));
                            else result.add(cur.getString(2));
                        }
                        if (!cur.getString(3).equals("")){
                            if (autoup) result.add(cap(cur.getString(3)));
                            else result.add(cur.getString(3));
                        }
                        if (!cur.getString(4).equals("")){
                            if (autoup) result.add(cap(cur.getString(4)));
                            else result.add(cur.getString(4));
                        }
                        if (!cur.getString(5).equals("")){
                            if (autoup) result.add(cap(cur.getString(5)));
                            else result.add(cur.getString(5));
                        }
                        if (!cur.getString(6).equals("")){
                            if (autoup) result.add(cap(cur.getString(6)));
                            else result.add(cur.getString(6));
                        }
                    }
                    cur.close();
                }
                return result;
            }


            // A capitalised input is searched in lower case and candUpper re-capitalises each
            // candidate, so "Hel" lists "Hello" even though the row holds "hello".
            if (Character.isUpperCase(word.charAt(0))) {
                word = low(word);
                candUpper = true;
            }
            // Drops the last character of the raw input. A one-character input therefore becomes
            // empty, and the method returns null on the next line.
            if (LNG == 1 && word.length() > 0)
                word = preInput.substring(0, preInput.length() - 1);
            if (word.equals("")) return null;

            // Three header slots, filled later. Candidates start at index 3, so result.size() > 3
            // means at least one was found.
            result.add("");// status
            result.add("");// predictive word
            result.add("");// current input

            boolean doubleQuote = false;
            // Quotes are doubled so the word stays inside the double-quoted LIKE literals built
            // below. doubleQuote also turns off the later shortened-prefix and wildcard searches.
            if (word.contains("\"")) {
                word = word.replaceAll("\"", "\"\"");
                doubleQuote = true;
            }

            // Matches whose length equals the input's come first, then the rest by count
            // descending. For example, input "the" ranks "the" before "there" even if "there" has
            // been used more.
            sql = "select distinct cr from usTB" + getN(word.charAt(0))
                    + " where cr like \"" + word + "%\" or cr like \"" + cap(word) +
                    "%\" order by (case when length(cr)=" + word.length() +" then 1 else 2 end), c desc limit " + candNum;

            cur = usDatabase.rawQuery(sql, null);
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                do {
                    String cand;
                    if (candUpper) cand = cap(cur.getString(0));
                    else cand = cur.getString(0);
                    // Skips duplicates, which the two LIKE arms and candUpper capitalising can
                    // produce, and stops once the list holds candNum + 2 entries.
                    if (!result.contains(cand)) {
                        if (result.size() >= (candNum + 2)) break;
                        result.add(cand);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            // Counts consecutive direct misses; only the value 1 triggers reuse of prlist further
            // down.
            if (result.size() > 3) missCount = 0;
            else missCount++;

            // Direct hit: the word is remembered as lastInput and entry 1 is filled.
            if (result.size() > 3) {
                lastInput = word;
                if (candUpper) word = cap(word);
                if (LNG == 1) word = preInput;
                // Entry 1 is always empty at this point. So if the typed word itself is a
                // candidate, it becomes the prediction and moves to index 3; otherwise the top
                // candidate becomes the prediction.
                pos = result.indexOf(word);
                if (pos > 0) {
                    if (result.get(1).equals("")) { // add predict word
                        result.set(1, word);
                        result.remove(pos);
                        result.add(3, word);
                    }
                } else if (result.get(1).equals("")) {
                    result.set(1, result.get(3));
                }
                // Entry 2 echoes the raw input, including any capital or character dropped above.
                result.set(2, preInput);
                // Cached so that a following miss can return it.
                prlist = result;
                return result;
            }

            // Derives the point where the input may split into two words, based on the last
            // successful lookup. With lastInput "hello": word "helloworld" gives prefix "hello",
            // "helo" gives "helo" (the word is shorter) and "hellxyz" gives "hell". A lastInput of
            // one character or less leaves the prefix empty.
            prefix = "";
            if (lastInput.length() > 1) {
                if (word.contains(lastInput)) prefix = lastInput;
                else {
                    if (word.length() < lastInput.length())
                        prefix = word;
                    else
                        prefix = lastInput.substring(0, lastInput.length() - 1);
                }
            }

            // A two-word split is tried only when the prefix has at least two characters, the
            // input has grown past lastInput and at least two characters follow the prefix.
            // prefixOK records whether any stored word starts with the prefix.
            if (prefix.length() > 1 && lastInput.length() < word.length() && (word.length() - prefix.length()) > 1) {
                sql = "select distinct cr from usTB" + getN(prefix.charAt(0))
                        + " where cr like \"" + prefix + "%\" or cr like \"" + cap(prefix) + "%\" limit " + candNum;
                Cursor qurCur = usDatabase.rawQuery(sql, null);
                boolean prefixOK = false;
                if (qurCur.getCount() > 0) prefixOK = true;
                qurCur.close();

                // Example: prefix "hello" and word "helloworld" give nextWord "world", and
                // candidates are built as "hello world", "hello worlds" and so on.
                String nextWord = word.substring(prefix.length());

                if (prefixOK && !nextWord.equals("")) {
                    sql = "select distinct cr from usTB" + getN(nextWord.charAt(0))
                            + " where cr like \"" + nextWord + "%\" or cr like \"" + cap(nextWord) +
                            "%\" order by c desc limit " + candNum;

                    // Second-word candidates are ranked by count only, without the exact-length
                    // preference of the direct search.
                    cur = usDatabase.rawQuery(sql, null);
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        do {
                            String cand;
                            if (candUpper) cand = cap(prefix + " " + cur.getString(0));
                            else cand = prefix + " " + cur.getString(0);
                            if (!result.contains(cand)) {
                                if (result.size() >= (candNum + 2)) break;
                                result.add(cand);
                            }
                        } while (cur.moveToNext());
                    }
                    cur.close();
                }
                // Status 2 marks a split candidate. searchStr puts a space into the input after
                // the length of the first candidate's first word, so "helloworld" becomes "hello
                // world"; if that exact phrase is listed, it moves to the front as the prediction.
                if (result.size() > 3) {
                    result.set(0, "2");
                    String[] st = result.get(3).split(" ");
                    String searchStr = word.substring(0, st[0].length()) + " " + word.substring(st[0].length());
                    if (candUpper) searchStr = cap(searchStr);

                    pos = result.indexOf(searchStr);
                    if (pos > 0) {
                        if (result.get(1).equals("")) { // add predict word
                            result.set(1, searchStr);
                            result.remove(pos);
                            result.add(3, searchStr);
                        }
                    } else if (result.get(1).equals("")) {
                        result.set(1, result.get(3));
                    }
                    result.set(2, preInput);
                    return result;
                }

                // If the text after the prefix begins with key[10][0], or with key[11][0] when
                // hasVariant is set, that character is dropped and the rest is searched as the
                // second word, still joined to the prefix with a space.
                String remainder = nextWord;

                // the remainder may start with a separator key
                if (!remainder.equals("") && (remainder.substring(0, 1).equals(Character.toString(key[10][0])) ||
                        hasVariant && remainder.substring(0, 1).equals(Character.toString(key[11][0])))) {
                    remainder = remainder.substring(1);
                    if (prefixOK) {
                        sql = "select distinct cr from usTB" + getN(remainder.charAt(0))
                                + " where cr like \"" + remainder + "%\" or cr like \"" + cap(remainder) +
                                "%\" order by c desc limit " + candNum;
                        cur = usDatabase.rawQuery(sql, null);
                        if (cur.getCount() > 0) {
                            cur.moveToFirst();
                            do {
                                String cand;
                                if (candUpper) cand = cap(prefix + " " + cur.getString(0));
                                else cand = prefix + " " + cur.getString(0);
                                if (!result.contains(cand)) {
                                    if (result.size() >= (candNum + 2)) break;
                                    result.add(cand);
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }
                }

                // Same header and prediction handling as the first split attempt.
                if (result.size() > 3) {
                    result.set(0, "2");
                    String[] st = result.get(3).split(" ");
                    String searchStr = word.substring(0, st[0].length()) + " " + word.substring(st[0].length());
                    if (candUpper) searchStr = cap(searchStr);

                    pos = result.indexOf(searchStr);
                    if (pos > 0) {
                        if (result.get(1).equals("")) { // add predict word
                            result.set(1, searchStr);
                            result.remove(pos);
                            result.add(3, searchStr);
                        }
                    } else if (result.get(1).equals("")) {
                        result.set(1, result.get(3));
                    }
                    result.set(2, preInput);
                    return result;
                }

                // Last split attempt: moves the split point one character left. Example: prefix
                // "hell" and word "hellxworld" give prefix2 "hel" and remainder "lxworld".
                if (!doubleQuote && prefix.length() > 2) {
                    String prefix2 = prefix.substring(0, prefix.length() - 1);
                    sql = "select distinct cr from usTB" + getN(prefix2.charAt(0))
                            + " where cr like \"" + prefix2 + "%\" or cr like \"" + cap(prefix2) + "%\" limit " + candNum;
                    Cursor qurCur1 = usDatabase.rawQuery(sql, null);
                    prefixOK = false;
                    if (qurCur1.getCount() > 0) prefixOK = true;
                    qurCur1.close();
                    remainder = word.substring(prefix2.length(), word.length());
                    if (prefixOK) {
                        sql = "select distinct cr from usTB" + getN(remainder.charAt(0))
                                + " where cr like \"" + remainder + "%\" or cr like \"" + cap(remainder) +
                                "%\" order by c desc limit " + candNum;
                        cur = usDatabase.rawQuery(sql, null);
                        if (cur.getCount() > 0) {
                            cur.moveToFirst();
                            do {
                                String cand;
                                if (candUpper) cand = cap(prefix2 + " " + cur.getString(0));
                                else cand = prefix2 + " " + cur.getString(0);
                                if (!result.contains(cand)) {
                                    if (result.size() >= (candNum + 2)) break;
                                    result.add(cand);
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                    }

                    if (result.size() > 3) {
                        result.set(0, "2");
                        String[] st = result.get(3).split(" ");
                        String searchStr = word.substring(0, st[0].length()) + " " + word.substring(st[0].length());
                        if (candUpper) searchStr = cap(searchStr);

                        pos = result.indexOf(searchStr);
                        if (pos > 0) {
                            if (result.get(1).equals("")) { // add predict word
                                result.set(1, searchStr);
                                result.remove(pos);
                                result.add(3, searchStr);
                            }
                        } else if (result.get(1).equals("")) {
                            result.set(1, result.get(3));
                        }
                        result.set(2, preInput);
                        return result;
                    }
                }

            }

            // First miss after a hit: returns the cached list with status "1" and entry 2 set to
            // the new input, so the previous candidates stay shown. The list is edited in place,
            // so these changes persist in prlist.
            if (missCount == 1 && prlist != null) {
                if (prlist.size() > 0) prlist.set(0, "" + missCount);
                result.clear();
                if (candUpper) word = cap(word);
                pos = prlist.indexOf(word);
                if (pos > 0) { // word exists and is not the first element
                    if (prlist.get(1).equals("")) { // add predict word
                        prlist.set(1, word);
                        prlist.remove(pos);
                        prlist.add(3, word);
                    }
                } else if (prlist.get(1).equals("")) {
                    prlist.set(1, prlist.get(3));
                }
                prlist.set(2, preInput);
                return prlist;
            } else {
                // First miss with nothing cached: returns the bare header "1", input, input, which
                // also becomes the cache.
                if (missCount == 1){
                    result.clear();
                    result.add(0, "" + missCount);
                    result.add(1, preInput);
                    result.add(2, preInput);
                    prlist = result;
                    return result;
                }
            }


            // Reached only after two or more consecutive misses, since every miss with missCount 1
            // has already returned above. Each pass replaces one input character with the LIKE
            // wildcard % and keeps the first pattern that yields candidates. The labelled break
            // skips the second loop when the first one succeeds.
            fuzzySearch:
            {
                if (!doubleQuote && !prefix.equals("") && prefix.length() < 6) {
                    for (int m = 0; m < prefix.length(); m++) {
                        // Walks leftwards through the prefix. Word "helxo" with prefix "hel" tries
                        // "he%xo", then "h%lxo", then "%elxo"; the last pattern begins with %,
                        // which getN sends to table 55.
                        pattern = word.substring(0, prefix.length() - 1 - m) +
                                "%" + word.substring(prefix.length() - m, word.length());

                        sql = "select distinct cr from usTB" + getN(pattern.charAt(0))
                                + " where cr like \"" + pattern + "%\" or cr like \"" + cap(pattern) +
                                "%\" order by c desc limit " + candNum;
                        cur = usDatabase.rawQuery(sql, null);
                        if (cur.getCount() > 0) {
                            cur.moveToFirst();
                            do {
                                String cand;
                                if (candUpper) cand = cap(cur.getString(0));
                                else cand = cur.getString(0);
                                if (!result.contains(cand)) {
                                    if (result.size() >= (candNum + 2)) break;
                                    result.add(cand);
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                        if (result.size() > 3) break fuzzySearch;
                    }
                }

                // Then walks rightwards from the end of the prefix: "helxo" with prefix "hel"
                // tries "hel%o" and "helx%". With an empty prefix, this loop alone runs and its
                // first pattern starts with %.
                if (!doubleQuote && prefix.length() < word.length()) {
                    for (int m = 0; m < (word.length() - prefix.length()); m++) {
                        pattern = word.substring(0, prefix.length() + m) + "%" +
                                word.substring(prefix.length() + 1 + m, word.length());
                        sql = "select distinct cr from usTB" + getN(pattern.charAt(0))
                                + " where cr like \"" + pattern + "%\" or cr like \"" + cap(pattern) +
                                "%\" order by c desc limit " + candNum;
                        cur = usDatabase.rawQuery(sql, null);
                        if (cur.getCount() > 0) {
                            cur.moveToFirst();
                            do {
                                String cand;
                                if (candUpper) cand = cap(cur.getString(0));
                                else cand = cur.getString(0);
                                if (!result.contains(cand)) {
                                    if (result.size() >= (candNum + 2)) break;
                                    result.add(cand);
                                }
                            } while (cur.moveToNext());
                        }
                        cur.close();
                        // This plain break leaves only the loop; the fuzzySearch block ends right
                        // after it.
                        if (result.size() > 3) break;
                    }
                }
            }

            // Taken when the list is full, at candNum + 2 entries.
            if (result.size() > (candNum + 1)) {
                result.set(0, "" + missCount);

                // If the top candidate does not end with the input's last character, the first
                // later candidate that does is moved to index 3. Example: input "helxo" with
                // candidates "helmet", "help", "hello" puts "hello" first. The remove uses pos + 1
                // because the insertion at 3 shifted that entry.
                if (!(result.get(3)).substring(result.get(3).length() - 1).
                        equals(word.substring(word.length() - 1))) {
                    pos = -1;
                    for (int j = 4; j < result.size(); j++) {
                        if ((result.get(j)).substring(result.get(j).length() - 1).
                                equals(word.substring(word.length() - 1))) {
                            pos = j;
                            break;
                        }
                    }
                    if (pos > -1) {
                        result.add(3, result.get(pos));
                        result.remove(pos + 1);
                    }
                }
                if (result.get(1).equals("")) result.set(1, result.get(3));
                result.set(2, preInput);

                return result;
            } else if (!prefix.equals("")) {
                sql = "select distinct cr from usTB" + getN(prefix.charAt(0))
                        + " where cr like \"" + prefix + "%\" or cr like \"" + cap(prefix) +
                        "%\" order by c desc limit " + candNum;
                cur = usDatabase.rawQuery(sql, null);
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    do {
                        String cand;
                        if (candUpper) cand = cap(cur.getString(0));
                        else cand = cur.getString(0);
                        if (!result.contains(cand)) {
                            if (result.size() >= (candNum + 2)) break;
                            result.add(cand);
                        }
                    } while (cur.moveToNext());
                }
                cur.close();
            }

            // Same reordering and header handling as above, for a partly filled list.
            if (result.size() > 3) {
                result.set(0, "" + missCount);

                if (!(result.get(3)).substring(result.get(3).length() - 1).
                        equals(word.substring(word.length() - 1))) {
                    pos = -1;
                    for (int j = 4; j < result.size(); j++) {
                        if ((result.get(j)).substring(result.get(j).length() - 1).
                                equals(word.substring(word.length() - 1))) {
                            pos = j;
                            break;
                        }
                    }
                    if (pos > -1) {
                        result.add(3, result.get(pos));
                        result.remove(pos + 1);
                    }
                }
                if (result.get(1).equals("")) result.set(1, result.get(3));
                result.set(2, preInput);
                return result;
            } else {
                // Nothing found at all: falls back to the cached list, as in the first-miss case,
                // or to a bare header that then becomes the cache.
                if (prlist != null) {
                    if (prlist.size() > 0) prlist.set(0, "" + missCount);
                    result.clear();
                    if (candUpper) word = cap(word);
                    pos = prlist.indexOf(word);
                    if (pos > 0) { // word exists and is not the first element
                        if (prlist.get(1).equals("")) { // add predict word
                            prlist.set(1, word);
                            prlist.remove(pos);
                            prlist.add(3, word);
                        }
                    } else if (prlist.get(1).equals("")) {
                        prlist.set(1, prlist.get(3));
                    }
                    prlist.set(2, preInput);
                    return prlist;
                } else {
                    result.clear();
                    result.add(0, "" + missCount);
                    result.add(1, preInput);
                    result.add(2, preInput);
                    prlist = result;
                    return result;
                }
            }
        }


        // Learns a committed word stWord: bumps its count or inserts it, then records it as the
        // newest follower of the word before it in sentence. A word containing a double quote is
        // counted but gets no follower link.
        @Override
        public void addUsDb(String stWord, String sentence, int incom, int astWord) throws RemoteException {
            String word= stWord;
            String sql;
            boolean upperFlag = false;
            // Computed before the case check because preWord sets autoup, which decides how a
            // capitalised word is stored.
            String preWord = preWord(stWord, sentence);

            if (!word.equals("")) {
                // At a sentence start the capital is treated as automatic and the word is stored
                // in lower case; elsewhere upperFlag keeps the capitalised spelling.
                if (Character.isUpperCase(word.charAt(0))){
                    if (!autoup) upperFlag = true;
                    else word = low(word);
                }
                boolean doubleQuote = false;
                if (word.contains("\"")) {
                    doubleQuote = true;
                }

                // Case-insensitive lookup. Only the first matching row's count is read, and -1
                // means the word is absent.
                sql = "select c" + " from usTB" + getN(word.charAt(0)) +
                        " where upper(cr) = upper(?)";
                int wCount = -1;
                Cursor cur = usDatabase.rawQuery(sql, new String[]{word});
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    wCount = cur.getInt(0);
                }
                cur.close();

                // The read handle is closed before a writable one is taken, and reopened
                // afterwards; every write in the stub follows this order.
                usDatabase.close();
                SQLiteDatabase dbUpdate  = dbHelper.getWritableDatabase();
                if (wCount > -1) {
                    // The new count is computed here and written as a literal. With upperFlag, cr
                    // is overwritten with the capitalised spelling so later candidates show it; ?1
                    // serves as both the new value and the match.
                    if (upperFlag) {
                        sql = "update usTB" + getN(word.charAt(0)) +
                                " set c = " + (wCount + 1) + ", cr = ?1 where " +
                                "upper(cr) = upper(?1)";
                    } else {
                        sql = "update " + "usTB" + getN(word.charAt(0)) + " set c = " + (wCount + 1) +
                                " where upper(cr) = upper(?1)";
                    }
                    dbUpdate.execSQL(sql, new Object[]{word});
                } else {
                    // New words start at count 1 with all five follower slots as empty strings,
                    // which satisfies the not-null columns.
                    ContentValues values = new ContentValues();
                    values.put("cr", word);
                    values.put("c", 1);
                    values.put("af1", "");
                    values.put("af2", "");
                    values.put("af3", "");
                    values.put("af4", "");
                    values.put("af5", "");
                    dbUpdate.insert("usTB" + getN(word.charAt(0)), null, values);
                }

                dbUpdate.close();
                usDatabase = dbHelper.getReadableDatabase();
                // A quoted word stops here, after counting and before any follower link is made.
                if (doubleQuote) return;
                if (!preWord.equals("")) {
                    sql = "select * from " + "usTB" + getN(preWord.charAt(0)) +
                            " where upper(cr) = upper(?)";
                    int pCount = -1;
                    String preW = "";
                    String af1 = "";
                    String af2 = "";
                    String af3 = "";
                    String af4 = "";
                    cur = usDatabase.rawQuery(sql, new String[]{preWord});
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        // The variables are offset by one column: preW holds af1, af1 holds af2,
                        // af2 holds af3, af3 holds af4 and af4 holds af5.
                        pCount = cur.getInt(1);
                        preW = cur.getString(2);
                        af1 = cur.getString(3);
                        af2 = cur.getString(4);
                        af3 = cur.getString(5);
                        af4 = cur.getString(6);
                    }
                    cur.close();

                    usDatabase.close();
                    dbUpdate = dbHelper.getWritableDatabase();

                    if (pCount > -1) {
                        // If the word is already the newest follower, nothing changes.
                        if (!word.equals(preW)) {
                            // Picks a SET clause from the first empty slot and from the slot that
                            // already holds the word. The word goes to af1, and older followers
                            // shift down one slot only as far as the word's old slot or the first
                            // empty one, so no follower appears twice. Example: followers a, b, c,
                            // d, e with word "c" become c, a, b, d, e; a new word "x" gives x, a,
                            // b, c, d, and "e" is dropped.
                            if (preW.equals("")) {
                                if (word.equals(af1))
                                    sql = "af2 = ?1";
                                else if (word.equals(af2))
                                    sql = "af1 = ?1, af3= ''";
                                else if (word.equals(af3))
                                    sql = "af1 = ?1, af4= ''";
                                else if (word.equals(af4))
                                    sql = "af1 = ?1, af5= ''";
                                else
                                    sql = "af1 = ?1";
                            } else if (af1.equals("")) {
                                if (word.equals(af2))
                                    sql = "af1 = ?1, af2= ?2, af3= ''";
                                else if (word.equals(af3))
                                    sql = "af1 = ?1, af2= ?2, af4= ''";
                                else if (word.equals(af4))
                                    sql = "af1 = ?1, af2= ?2, af5= ''";
                                else
                                    sql = "af1 = ?1, af2= ?2";
                            } else if (af2.equals("")) {
                                if (word.equals(af1))
                                    sql = "af1 = ?1, af2= ?2";
                                else if (word.equals(af3))
                                    sql = "af1 = ?1, af2= ?2, af3= ?3, af4= ''";
                                else if (word.equals(af4))
                                    sql = "af1 = ?1, af2= ?2, af3= ?3, af5= ''";
                                else
                                    sql = "af1 = ?1, af2= ?2, af3= ?3";
                            } else if (af3.equals("")) {
                                if (word.equals(af1))
                                    sql = "af1 = ?1, af2= ?2";
                                else if (word.equals(af2))
                                    sql = "af1 = ?1, af2= ?2, af3= ?3";
                                else if (word.equals(af4))
                                    sql = "af1 = ?1, af2= ?2, af3= ?3, af4= ?4, af5= ''";
                                else
                                    sql = "af1 = ?1, af2= ?2, af3= ?3, af4= ?4";
                            } else {
                                if (word.equals(af1))
                                    sql = "af1 = ?1, af2= ?2";
                                else if (word.equals(af2))
                                    sql = "af1 = ?1, af2= ?2, af3= ?3";
                                else if (word.equals(af3))
                                    sql = "af1 = ?1, af2= ?2, af3= ?3, af4= ?4";
                                else
                                    sql = "af1 = ?1, af2= ?2, af3= ?3, af4= ?4, af5= ?5";
                            }

                            // Naming ?6 gives the statement six parameters, so the same
                            // six-element array binds for every SET variant even when some numbers
                            // go unused.
                            sql = "update usTB" + getN(preWord.charAt(0)) + " set " +
                                    sql + " where upper(cr) = upper(?6)";
                            dbUpdate.execSQL(sql, new Object[]{word, preW, af1, af2, af3, preWord});
                        }
                    } else {
                        // Unknown previous word: it is inserted with count 1 and the current word
                        // as its only follower. Only its first letter is lowered.
                        preWord = low(preWord);
                        ContentValues values = new ContentValues();
                        values.put("cr", preWord);
                        values.put("c", 1);
                        values.put("af1", word);
                        values.put("af2", "");
                        values.put("af3", "");
                        values.put("af4", "");
                        values.put("af5", "");
                        dbUpdate.insert("usTB" + getN(preWord.charAt(0)), null, values);
                    }
                    dbUpdate.close();
                    usDatabase = dbHelper.getReadableDatabase();
                }
            }
        }

        // Removes a word or phrase from its table and, unless it contains a quote, blanks it from
        // every follower slot in all 56 tables. Returns 1 when no matching row remains afterwards,
        // otherwise 0.
        @Override
        public int delUsDb (String fullStr, String word) throws RemoteException {
            String sql;
            if (word.equals("")) return 0;
            boolean doubleQuote = false;
            if (word.contains("\"")) {
                doubleQuote = true;
            }

            sql = "select cr" + " from usTB" + getN(word.charAt(0)) +
                    " where upper(cr) = upper(?)";
            int cnt;
            Cursor cur = usDatabase.rawQuery(sql, new String[]{word});
            cnt = cur.getCount();
            cur.close();

            // a phrase deleted without surrounding text is processed even if not found
            if ((!word.contains(" ") || !fullStr.equals("")) && cnt == 0) return 0;

            usDatabase.close();
            SQLiteDatabase dbDelete  = dbHelper.getWritableDatabase();
            // Deletes every case-insensitive match, not only the first.
            sql = "delete from usTB" + getN(word.charAt(0)) +
                    " where upper(cr) = upper(?)";
            dbDelete.execSQL(sql, new Object[]{word});

            // Five updates per table across 56 tables, 280 statements in all, each matching
            // case-insensitively.
            if (!doubleQuote) {
                for (int i = 0; i < 56; i++) {
                    sql = "update usTB" + i + " set af1 = '' where upper(af1) = upper(?)";
                    dbDelete.execSQL(sql, new Object[]{word});
                    sql = "update usTB" + i + " set af2 = '' where upper(af2) = upper(?)";
                    dbDelete.execSQL(sql, new Object[]{word});
                    sql = "update usTB" + i + " set af3 = '' where upper(af3) = upper(?)";
                    dbDelete.execSQL(sql, new Object[]{word});
                    sql = "update usTB" + i + " set af4 = '' where upper(af4) = upper(?)";
                    dbDelete.execSQL(sql, new Object[]{word});
                    sql = "update usTB" + i + " set af5 = '' where upper(af5) = upper(?)";
                    dbDelete.execSQL(sql, new Object[]{word});
                }
            }

            dbDelete.close();
            usDatabase = dbHelper.getReadableDatabase();

            sql = "select cr" + " from usTB" + getN(word.charAt(0)) +
                    " where upper(cr) = upper(?)";
            cur = usDatabase.rawQuery(sql, new String[]{word});
            cnt = cur.getCount();
            cur.close();

            // Dropping prlist stops a later miss in CandidateList from showing the deleted word
            // again from the cache.
            if (cnt == 0) {
                prlist = null;
                return 1;
            } else {
                return 0;
            }
        }
        // Returns the word just before the input word in fullText, and sets autoup when that point
        // starts a sentence or line. fullText is expected to end with word: its last word.length()
        // characters are cut off without being compared.
        private String preWord(String word, String fullText) {
            autoup = false;
            String preText;
            String preWord = "";
            int count = 0;
            preText = fullText.substring(0,fullText.length()-word.length());
            if(preText.length() > 1) {
                int k=1;
                if(preText.charAt(preText.length()-1) == ' ') {
                    if (!isSeperator(preText.charAt(preText.length()-2))) {
                        for(k = 2; k<preText.length() + 1; k++){
                            if(isSeperator(preText.charAt(preText.length()-k))) break;
                            count++;
                        }
                        return preText.substring(preText.length() - 1 - count,
                                preText.length() - 1);
                    }

                    // A separator before the space: '.', '?', '!' or a second space marks a
                    // sentence start. Both characters are then dropped and the word before them is
                    // returned, so "Hi. " returns "Hi" with autoup set.
                    if(preText.charAt(preText.length()-2) == '.' ||
                            (preText.charAt(preText.length()-2) == '?') ||
                            (preText.charAt(preText.length()-2) == '!') ||
                            (preText.charAt(preText.length()-2) == ' '))
                        autoup = true;
                    preText = preText.substring(0, preText.length() - 2);

                    for(;k<preText.length() + 1; k++){
                        if(isSeperator(preText.charAt(preText.length()-k))) break;
                        count++;
                    }
                    preWord = preText.substring(preText.length()-count, preText.length());
                    return preWord;
                } else if (preText.charAt(preText.length()-1) == '\n'){ // new line
                    autoup = true;
                    return "";
                } else {
                    // No space before the input: returns the run of non-separators at the end, or,
                    // after a single separator such as a comma, the run before it. For example,
                    // "well," returns "well".
                    if (!isSeperator(preText.charAt(preText.length()-1))) {
                        for (; k < preText.length() + 1; k++) {
                            if (isSeperator(preText.charAt(preText.length() - k))) break;
                            count++;
                        }
                        preWord = preText.substring(preText.length() - count, preText.length());
                        return preWord;
                    } else {
                        preText = preText.substring(0, preText.length() - 1);
                        for (; k < preText.length() + 1; k++) {
                            if (isSeperator(preText.charAt(preText.length() - k))) break;
                            count++;
                        }
                        preWord = preText.substring(preText.length() - count,
                                preText.length());
                        return preWord;
                    }
                }
            } else {
                // Text of at most one character: autoup is set when it is empty or a single space,
                // and no word is returned.
                if (preText.length() == 1){
                    if (preText.charAt(0) == ' ') autoup = true;
                } else autoup = true;

            }
            return preWord;
        }

        // Upper-cases only the first character; str must not be empty.
        private String cap(String str) {
            char c = str.charAt(0);
            if (Character.isLowerCase(c))
                c = Character.toUpperCase(c);

            return String.valueOf(c) + str.substring(1);
        }
        // Counterpart of cap: lowers only the first character, and str must not be empty.
        private String low(String str){
            char c = str.charAt(0);
            if (Character.isUpperCase(c))
                c = Character.toLowerCase(c);

            return String.valueOf(c) + str.substring(1);
        }

        // Letters and digits never separate words. The two listed CJK marks do, as does any other
        // ASCII character except the apostrophe, @, # and *, so "don't" stays one word while a
        // space or comma splits.
        private boolean isSeperator(char a) {
            if (a == '、' || a == '。') return true;
            else if (Character.isLetterOrDigit(a)) return false;
            else return a != '\'' && a != '@' && a != '#' && a != '*' && a < 127;
        }

        // Maps a first character to a table number from 0 to 55. ASCII letters share a table
        // regardless of case: 'C' (67) and 'c' (99) both give 2.
        private int getN(char a) {
            // Branches are tested in order and the first whose range holds the character wins.
            // Anything unmatched, such as a digit or '%', goes to 55.
            if (a > 64 && a < 91) return (a - 65); // Upper case A~Z lower case a~z
            else if (a > 96 && a < 123) return (a - 97);
            else if (a >= 12593 && a <= 44283) return 26; // Korean first syllable
            else if (a >= 44368 && a <= 44619) return 27;
            else if (a >= 12596 && a <= 45459) return 28;
            else if (a >= 45544 && a <= 45795) return 29;
            else if (a >= 12599 && a <= 46047) return 30;
            else if (a >= 46132 && a <= 46383) return 31;
            else if (a >= 12601 && a <= 47223) return 32;
            else if (a >= 47308 && a <= 47559) return 33;
            else if (a >= 12609 && a <= 47811) return 34;
            else if (a >= 47896 && a <= 48147) return 35;
            else if (a >= 12610 && a <= 48399) return 36;
            else if (a >= 48484 && a <= 48735) return 37;
            else if (a >= 12613 && a <= 49575) return 38;
            else if (a >= 49660 && a <= 49911) return 39;
            else if (a >= 12615 && a <= 50751) return 40;
            else if (a >= 50836 && a <= 51087) return 41;
            else if (a >= 12616 && a <= 51339) return 42;
            else if (a >= 51424 && a <= 51675) return 43;
            else if (a >= 12618 && a <= 52851) return 44;
            else if (a >= 12619 && a <= 53439) return 45;
            else if (a >= 12620 && a <= 54027) return 46;
            else if (a >= 12621 && a <= 54615) return 47;
            else if (a >= 12622 && a <= 54867) return 48;
            else if (a >= 54952 && a <= 55203) return 49;
            else if (a >= 12594 && a <= 45207) return 50;
            else if (a >= 12600 && a <= 46971) return 51;
            else if (a >= 12611 && a <= 49323) return 52;
            else if (a >= 12614 && a <= 50499) return 53;
            else if (a >= 12617 && a <= 52263) return 54;
            else return 55; // all other characters
        }
    };
}
