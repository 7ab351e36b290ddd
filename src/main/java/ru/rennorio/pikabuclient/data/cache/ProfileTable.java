/*
 * Stores one user profile as JSON text in a single-row table. saveProfile replaces whatever row
 * exists within a transaction. loadProfile reads that row back, returning null when the table is
 * empty or its text does not parse.
 */
package ru.rennorio.pikabuclient.data.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import ru.rennorio.pikabuclient.util.SqlSchema;

public class ProfileTable extends BaseTable {
    ProfileTable(SQLiteOpenHelper helper) {
        super(helper, "user_profile");
    }

    public void saveProfile(JSONObject json) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The delete and the insert commit together: if the insert throws, endTransaction rolls
        // back and the old profile stays.
        db.beginTransaction();
        try {
            db.delete(tableName, null, null);
            ContentValues values = new ContentValues();
            values.put("json", json.toString());
            db.insertOrThrow(tableName, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public JSONObject loadProfile() {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor query = db.query(tableName,
                new String[]{"json"},
                null,
                null,
                null,
                null,
                null);
        query.moveToFirst();
        boolean goNext = false;
        JSONObject res = null;
        while (!query.isAfterLast()) {
            // Set after the first row, so a second row throws instead of overwriting the result.
            if (goNext) {
                throw new IllegalStateException("Profile table has more than one record.");
            }
            try {
                // Text that fails to parse leaves res null, and the loop goes on.
                res = new JSONObject(query.getString(0));
            } catch (JSONException e) {
                //NOP
            }
            goNext = true;
            query.moveToNext();
        }
        query.close();
        return res;
    }

    @Override
    void create(SQLiteDatabase db) {
        db.execSQL(new SqlSchema.TableBuilder(tableName)
                .setPrimaryKey("_id")
                .addTextColumn("json")
                .toString());
    }

    @Override
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards the stored profile.
        dropTable(db);
        create(db);
    }


}
