/*
 * Ships a prebuilt SQLite file from the app assets into the app's database directory and keeps one
 * read-write connection to that copy. The constructor records the directory and file name and
 * calls openDatabase at once, so any copy happens during construction. openDatabase opens only on
 * its first call and returns the same connection afterwards, and close shuts that connection and
 * then the helper's own. A copy is made only when a read-only open of the target file fails, so a
 * file that already opens is never replaced.
 */
package com.lantavel.indickeyboard.b;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*This class is used to load the database from the assets folder to the app's private database folder.
This class extend's the SQLiteOpenHelper class.
* */


class AssetDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Static, so every instance shares the directory and name set by the most recently constructed
     * helper.
     */
    private static String databasePath ;
    private static String databaseName ;
    private SQLiteDatabase database ;
    public  final Context context ;

    AssetDatabaseHelper(Context context,String name)
    {
        super(context,name,null,1);
        this.context = context ;
        // Parent directory of the database path plus a trailing slash, so appending the name gives
        // the full file path.
        databasePath = context.getDatabasePath(name).getParent() + "/";
        databaseName = name ;
        openDatabase();

    }
    private boolean databaseExists()
    {
        SQLiteDatabase db = null;
        try
        {
            db = SQLiteDatabase.openDatabase(databasePath+databaseName, null, SQLiteDatabase.OPEN_READONLY);
            if (db != null)
                db.close();
        }
        catch(SQLException sqle)
        {
            Log.e(this.getClass().toString(),"Error while checking db");
        }
        // db stays null only when the open threw, so true means the file exists and opens as
        // SQLite.
        return (db != null);
    }
    private void copyDatabase() throws IOException
    {
        InputStream input = context.getAssets().open(databaseName);
        File file = new File(databasePath);
        if (!file.exists()) {
            file.mkdirs();        }
        FileOutputStream output = new FileOutputStream(databasePath+databaseName);
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks until read reports the end of the stream.
        while ((length = input.read(buffer))>0){output.write(buffer, 0, length);}
        output.close();
        input.close();
    }
    private void prepareDatabase()
    {
        if(!databaseExists())
        {
            // Lets SQLiteOpenHelper create the directory and an empty file first; copyDatabase
            // then overwrites that file with the asset bytes.
            this.getReadableDatabase();
            try
            {
                this.copyDatabase();
            }
            catch (IOException e){
                Log.e(this.getClass().toString(),"Copying error");
                // Turns an I/O failure into an unchecked Error, so construction fails instead of
                // going on without data.
                throw new Error("Error copying database!");
            }
        }
        else {Log.i(this.getClass().toString(),"Database already exists");}
    }
    SQLiteDatabase openDatabase()
    {
        String myPath = databasePath+databaseName;
        if(database==null)
        {
            prepareDatabase();
            database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    @Override
    public synchronized void close() {
        if(database != null)
            database.close();
        super.close();
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
