/*
 * Opens ads-info.db at version 2 and creates the ad_local_ac table. Any upgrade or downgrade drops
 * that table and recreates it empty, so its stored rows are lost on a version change.
 */
package com.elravo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "AdDBHelper";

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "ads-info.db";

    public AdDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AdLocalAcTable.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ad_local_ac");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passes the current version for both arguments, and onUpgrade ignores them and always
        // rebuilds the table.
        onUpgrade(db, DATABASE_VERSION, DATABASE_VERSION);
    }

}
