/*
 * Opens readRecord.db at schema version 3 through the MyDBHelper base and adds columns to files
 * from older versions.
 */
package com.qualevex.msjz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenlenix.lk.ahibernate.util.MyDBHelper;

public class DBHelper extends MyDBHelper {
    private static final String DBNAME = "readRecord.db";
    /**
     * Raising this number makes Android call onUpgrade on existing databases with the old and new
     * numbers.
     */
    private static final int DBVERSION = 3;
    private static final Class<?>[] clazz = new Class[]{

    };

    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a database below version 2 gets these columns; an upgrade from 2 to 3 changes
        // nothing here. Each ALTER has its own try, so a column that already exists, which makes
        // SQLite throw, does not stop the rest from being added.
        if (oldVersion < 2 && newVersion >= 2) {
            try {
                db.execSQL("ALTER TABLE readRecord ADD COLUMN wait integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE readRecord ADD COLUMN type integer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE readRecord ADD COLUMN url text");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                db.execSQL("ALTER TABLE readRecord ADD COLUMN tags text");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
