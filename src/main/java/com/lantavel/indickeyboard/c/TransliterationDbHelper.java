package com.lantavel.indickeyboard.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/* This Class is responsible for creating a Sqlite databse.
* This is extending the Sqliteopen helper class.
* */

public class TransliterationDbHelper extends SQLiteOpenHelper {
    /**
     * Version and cursor factory come from the caller, so schema changes depend on the version
     * passed in.
     */
    public TransliterationDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory,int dbVersion)
    {
        super(context,dbName,factory,dbVersion);
    }
    public void onCreate(SQLiteDatabase db)
    {
        // KEYWORD is not unique, so the same keyword can have several rows.
        db.execSQL("create table TRANS_TABLE( ID integer primary key autoincrement unique not null,KEYWORD  text , TRANSLITERATION  text); ");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("TaskDBAdapter", "Upgrading from version " +
                oldVersion + " to " +
                newVersion + ", which will destroy all old data");
        // TRANS_TABLE is dropped too, so that onCreate can make it again.
        db.execSQL("DROP TABLE IF EXISTS TEMPLATE");
        db.execSQL("DROP TABLE IF EXISTS TRANS_TABLE");
        onCreate(db);
    }


}
