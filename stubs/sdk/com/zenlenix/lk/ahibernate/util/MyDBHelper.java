// Stand-in for the ahibernate library's MyDBHelper (not served by any registry here): an
// SQLiteOpenHelper that makes one table per given class.
package com.zenlenix.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MyDBHelper extends SQLiteOpenHelper {
    private final Class<?>[] mTables;

    public MyDBHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version,
                      Class<?>[] tables) {
        super(context, dbName, factory, version);
        mTables = tables;
    }

    /** One table per class, named by its simple name: an INTEGER PRIMARY KEY id and a TEXT column per field. */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> table : mTables) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table.getSimpleName()).append(" (id INTEGER PRIMARY KEY");
            for (Field field : table.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || "id".equals(field.getName())) {
                    continue;
                }
                sql.append(", ").append(field.getName()).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    /** Drops the tables and makes them again. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> table : mTables) {
            db.execSQL("DROP TABLE IF EXISTS " + table.getSimpleName());
        }
        onCreate(db);
    }
}
