/*
 * Base for each cache table: a subclass fixes the table name and supplies its create and upgrade
 * steps, while clear and dropTable act on that name through the shared open helper.
 */
package ru.rennorio.pikabuclient.data.cache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

abstract class BaseTable {
    final String tableName;
    final SQLiteOpenHelper helper;

    BaseTable(SQLiteOpenHelper helper, String tableName) {
        this.tableName = tableName;
        this.helper = helper;
    }

    abstract void create(SQLiteDatabase db);

    abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Empties the table but keeps its schema.
     */
    public void clear() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, null, null);
    }

    void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
