/*
 * Caches lists of posts as JSON text, one row per partition key, with the item count and the save
 * time beside them. savePosts serializes and upserts on the caller's thread, savePostsAsync runs
 * the same call on an io thread, and loadPosts reads the row back into an Entry.
 */
package ru.rennorio.pikabuclient.data.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.rennorio.pikabuclient.data.api.model.PostItem;
import ru.rennorio.pikabuclient.data.api.model.PostItemParser;
import ru.rennorio.pikabuclient.util.SqlSchema;
import timber.log.Timber;

public class PostsTable extends BaseTable {
    PostsTable(SQLiteOpenHelper helper) {
        super(helper, "cache_items");
    }

    /**
     * Returns null when no row matches the key, and throws IllegalStateException when more than
     * one does. The returned date is the save time, stored as epoch milliseconds. It is the epoch
     * if the stored text does not parse.
     */
    public synchronized Entry loadPosts(String key) throws JSONException {
        // The key check comes before any database access, and TextUtils.isEmpty treats null as
        // empty.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key must not be empty or null.");
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName,
                new String[] {"items_count", "data", "date"},
                "partition= ?",
                new String[] {key},
                null,
                null,
                null);
        Entry result = null;
        // The cursor is closed however the loop ends, also when a row throws.
        try {
            cursor.moveToFirst();
            // goNext turns true after the first row, so a second row reaches the throw before it
            // is parsed.
            boolean goNext = false;
            while (!cursor.isAfterLast()) {
                if (goNext) {
                    throw new IllegalStateException(
                            String.format("Posts record with key %s is not single.", key));
                }
                goNext = true;
                // The stored count only sizes the list and is checked against the parsed array. A
                // mismatch is only logged, and the array length wins.
                int itemsCount = cursor.getInt(0);
                List<PostItem> items = new ArrayList<>(itemsCount);
                JSONArray array = new JSONArray(cursor.getString(1));

                for (int i = 0; i < array.length(); i++) {
                    // A JSONException from any element propagates, so a partly bad row yields no
                    // Entry.
                    items.add(PostItemParser.parseJson(array.getJSONObject(i)));
                }
                if (itemsCount != array.length()) {
                    Timber.d("Read posts count not same as must be %d - %d", itemsCount, array.length());
                }
                Date date;
                try {
                    // For example, the text "1500" gives a date 1.5 seconds after the epoch.
                    date = new Date(Long.parseLong(cursor.getString(2)));
                } catch (NumberFormatException pe) {
                    date = new Date(0);
                }
                result = new Entry(items, date);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public synchronized void savePostsAsync(final String key,
                                            final List<PostItem> posts,
                                            final Date actualOnDate) {
        // The synchronized modifier here covers only scheduling. savePosts takes the lock again
        // itself on the io thread.
        Observable.fromCallable(() -> {
            savePosts(key, posts, actualOnDate);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public synchronized void savePosts(String key,
                                        List<PostItem> posts,
                                        Date actualOnDate) throws JSONException {
        // posts and actualOnDate must be non-null, because the loop and getTime below dereference
        // them.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key must not be empty or null.");
        }
        JSONArray array = new JSONArray();
        // Each post is serialized before anything is written, so a JSONException from toJson
        // leaves the stored row unchanged.
        for (PostItem post : posts) {
            JSONObject obj = new JSONObject();
            post.toJson(obj);
            array.put(obj);
        }
        ContentValues values = new ContentValues();
        values.put("partition", key);
        values.put("data", array.toString());
        values.put("items_count", posts.size());
        // Saved as decimal epoch milliseconds, the form that loadPosts parses back.
        values.put("date", String.valueOf(actualOnDate.getTime()));
        SQLiteDatabase db = helper.getWritableDatabase();
        // The update replaces the row for this key, and a new row is inserted only when the update
        // touches none. Repeated saves of a key therefore never add a second row, which loadPosts
        // requires.
        if (db.update(tableName, values, "partition= ?", new String[]{key}) == 0) {
            db.insertOrThrow(tableName, null, values);
        }
    }

    @Override
    void create(SQLiteDatabase db) {
        db.execSQL(new SqlSchema.TableBuilder(tableName)
                .setPrimaryKey("_id")
                .addTextColumn("partition")
                .addColumn("items_count", "int")
                .addTextColumn("data")
                .addTextColumn("date")
                .toString());
    }

    @Override
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every cached list.
        dropTable(db);
        create(db);
    }

    /**
     * Holds the parsed posts together with the time they were saved.
     */
    public static class Entry {
        public final List<PostItem> posts;
        public final Date date;

        public Entry(List<PostItem> posts, Date date) {
            this.posts = posts;
            this.date = date;
        }
    }
}
