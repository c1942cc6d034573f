/*
 * Opens noah-sdk-monitor.db through one lazily built shared instance that uses the application
 * context. A fresh database gets both monitor tables. An upgrade from below version 2 only adds
 * the V2 table.
 */
package com.elravo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elravo.sdk.business.engine.AdSdkBase;

public class MonitorDbHelper extends SQLiteOpenHelper {

    private static final int SCHEMA_VERSION = 2;
    private static final int DATABASE_VERSION = SCHEMA_VERSION;
    private static final String DATABASE_NAME = "noah-sdk-monitor.db";

    private MonitorDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The holder class is initialized on the first call, so the helper and its context lookup are
     * created then and shared afterwards.
     */
    public static MonitorDbHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MonitorTable.CREATE_TABLE_SQL);
        db.execSQL(MonitorV2Table.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < SCHEMA_VERSION) {
            db.execSQL(MonitorV2Table.CREATE_TABLE_SQL);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passing the current version as oldVersion fails the version check in onUpgrade, so a
        // downgrade changes no schema.
        onUpgrade(db, DATABASE_VERSION, DATABASE_VERSION);
    }

    static class InstanceHolder {
        static MonitorDbHelper INSTANCE = new MonitorDbHelper(AdSdkBase.getApplicationContext());
    }

}
