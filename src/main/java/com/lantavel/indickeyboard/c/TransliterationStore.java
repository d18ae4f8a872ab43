/*
 * Reads and writes keyword-to-transliteration rows in TRANS_TABLE of a local database. open must
 * be called before transliterate or addEntry, because database stays null until then.
 */
package com.lantavel.indickeyboard.c;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/* This class is used to store the keyword transliteration pair. And acts like a bridge between the keyboard
* service class and the sqlite database.
* */

public class TransliterationStore {
    private TransliterationDbHelper dbHelper;
    private final Context context;
    public SQLiteDatabase database;

    public TransliterationStore(Context context)

    {
        this.context = context;
        dbHelper = new TransliterationDbHelper(this.context, "DICTIONARY.db", null,
                1);
    }
    public TransliterationStore open(){
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public  String transliterate(String keyword)
    {
        String[] args = {keyword};
        // Exact match on KEYWORD, with the keyword bound as a parameter.
        Cursor cursor = database.query("TRANS_TABLE",null," KEYWORD=?",args,null,null,null);

        if(cursor.getCount()<1) // No word found
        {
            cursor.close();
            // An unknown keyword comes back unchanged.
            return keyword;
        }
        // When one keyword has several rows, the first row the query yields is used, since no
        // ordering is given.
        cursor.moveToFirst();
        String str = cursor.getString(cursor.getColumnIndex("TRANSLITERATION")) ;
        cursor.close();
        return str;

    }
    public void addEntry(String keyword, String translit)
    {
        ContentValues values = new ContentValues();
        values.put("KEYWORD",keyword);
        values.put("TRANSLITERATION", translit);
        // Adds a row even when the keyword already exists.
        database.insert("TRANS_TABLE",null,values);
    }
}
