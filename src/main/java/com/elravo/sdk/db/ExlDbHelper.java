/*
 * An SQLiteOpenHelper for a one-table database, created on first open and shared through a lazy
 * holder.
 */
package com.elravo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elravo.sdk.business.engine.AdSdkBase;

/**
 * noah-sdk-exl.db: the load results (no fill, price) of each placement, behind the "no request" windows.
 */
public class ExlDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "noah-sdk-exl.db";
    /**
     * id is the primary key. task_ctm is stored as an INTEGER.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS noah_table_exl ("
            + "id TEXT PRIMARY KEY, slotId TEXT, task_id TEXT, task_infos TEXT, task_ctm INTEGER)";

    private ExlDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static ExlDbHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops and recreates the table, so raising DATABASE_VERSION discards every
        // stored row.
        db.execSQL("DROP TABLE IF EXISTS noah_table_exl");
        onCreate(db);
    }

    /**
     * The holder class loads on the first getInstance call, so the application context is read
     * then. JVM class initialisation runs this once, even across threads.
     */
    static class InstanceHolder {
        static ExlDbHelper INSTANCE = new ExlDbHelper(AdSdkBase.getApplicationContext());
    }
}
