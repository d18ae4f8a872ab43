package com.lantavel.indickeyboard.b;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/*Local word completion for the qwerty layout. The words come from the asset database
english_words.db (one table "words" with a column "word": the all-lowercase entries of Debian's
wamerican word list), opened through AssetDatabaseHelper.
* */

public class SuggestionEngine {
    private static final String DATABASE_NAME = "english_words.db";
    private static final int MAX_SUGGESTIONS = 10;
    private final Context context;

    public SuggestionEngine(Context context) {
        this.context = context;
    }

    /**
     * Words of the language that start with prefix, shortest first. Only "english" has a word
     * database; any other language gives an empty list. The database is opened for the lookup
     * and closed after it.
     */
    public ArrayList<String> getSuggestions(String prefix, String language) {
        // Any language other than "english" returns this empty list without opening the database.
        ArrayList<String> words = new ArrayList<String>();
        if (!"english".equals(language)) {
            return words;
        }
        AssetDatabaseHelper helper = new AssetDatabaseHelper(context, DATABASE_NAME);
        try {
            // The prefix is bound as a parameter. LIKE still treats % and _ inside it as
            // wildcards, and SQLite's LIKE ignores case for ASCII letters.
            Cursor cursor = helper.openDatabase().rawQuery(
                    "SELECT word FROM words WHERE word LIKE ? ORDER BY length(word), word LIMIT ?",
                    new String[]{prefix + "%", String.valueOf(MAX_SUGGESTIONS)});
            // Rows come shortest first, then alphabetically within a length. So "cab" comes before
            // "cabin", and "cab" before "can".
            while (cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
            cursor.close();
        } finally {
            helper.close();
        }
        return words;
    }
}
