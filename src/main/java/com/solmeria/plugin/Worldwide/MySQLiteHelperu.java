/*
 * Opens or creates the database file userdb.db, which holds one table of auto-numbered rows, each
 * with a non-null text value; the base helper calls onCreate only when the file does not yet
 * exist.
 */
package com.solmeria.plugin.Worldwide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelperu extends SQLiteOpenHelper {

    public static final String TABLE_COMMENTS = "comments";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COMMENT = "comment";
    public static final String DB_NAME = "userdb.db";

    private static final String DATABASE_CREATE =
            "create table " + TABLE_COMMENTS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_COMMENT
            + " text not null);";

    /**
     * Raising this number makes the base helper call onUpgrade on an existing file when it is next
     * opened.
     */
    private static final int DB_VERSION = 2;

    public MySQLiteHelperu(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
