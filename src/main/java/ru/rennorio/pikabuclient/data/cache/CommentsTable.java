/*
 * Caches a post's comment list as one JSON text row keyed by the post url. saveComments checks its
 * arguments on the caller's thread, then serializes and writes on an io thread, updating the
 * post's row or inserting one when none exists. The database helper calls create and upgrade.
 */
package ru.rennorio.pikabuclient.data.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.rennorio.pikabuclient.data.api.model.CommentItem;
import ru.rennorio.pikabuclient.util.SqlSchema;
import timber.log.Timber;

public class CommentsTable extends BaseTable {
    CommentsTable(SQLiteOpenHelper helper) {
        super(helper, "comments_items");
    }

    public void saveComments(final String key,
                            final List<CommentItem> comments,
                            final Date actualOnDate) throws JSONException {
        // Both checks run before any thread switch, so bad arguments throw straight to the caller.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key must not be null or empty.");
        }
        if (comments == null || comments.size() == 0) {
            throw new IllegalArgumentException("Comments items must be provided.");
        }
        Observable.create((ObservableOnSubscribe<Object>) e -> {
                    JSONArray array = new JSONArray();
                    for (CommentItem it : comments) {
                        try {
                            JSONObject obj = new JSONObject();
                            it.toJson(obj);
                            array.put(obj);
                        } catch (JSONException ex) {
                            Timber.e(ex, "Ошибка при сохранении комментариев");
                        }
                    }
                    final ContentValues values = new ContentValues();
                    values.put("post_url", key);
                    values.put("data", array.toString());
                    // The count is the size of the given list, so it includes any comment left out
                    // above.
                    values.put("items_count", comments.size());
                    // Stored as a locale-formatted date with no time of day, unlike the epoch
                    // milliseconds that PostsTable keeps.
                    values.put("date", DateFormat.getDateInstance().format(actualOnDate));
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // Insert only when no row for this post exists yet
                    if (db.update(tableName, values, "post_url= ?", new String[]{key}) == 0) {
                        db.insertOrThrow(tableName, null, values);
                    }
                    // The emitted value is not used, because subscribe below takes no consumer.
                    e.onNext(true);
                    e.onComplete();
                }
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    void create(SQLiteDatabase db) {
        // Every data column, items_count included, is declared as text.
        db.execSQL(new SqlSchema.TableBuilder(tableName)
                .setPrimaryKey("_id")
                .addTextColumn("post_url")
                .addTextColumn("items_count")
                .addTextColumn("data")
                .addTextColumn("date")
                .toString());
    }

    @Override
    void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all cached comments and leaves an empty table.
        dropTable(db);
        create(db);
    }

}
