/*
 * Opens the app's cache database through one shared instance that owns an object for each table.
 * Creating or upgrading the database is passed on to the profile, comments and posts tables in
 * that order, and the static getters hand those tables to callers.
 */
package ru.rennorio.pikabuclient.data.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final ProfileTable profileTable = new ProfileTable(this);
    private final CommentsTable commentsTable = new CommentsTable(this);
    private final PostsTable postsTable = new PostsTable(this);

    private static DatabaseHelper instance;

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance keeps no activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static ProfileTable getProfileTable(Context context) {
        return getInstance(context).getProfileTable();
    }

    public static PostsTable getPostsTable(Context context) {
        return getInstance(context).getPostsTable();
    }

    private DatabaseHelper(Context context) {
        // Raising the version number makes every table drop and rebuild itself on next open,
        // losing its cached rows.
        super(context, "pikabu3.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        profileTable.create(db);
        commentsTable.create(db);
        postsTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        profileTable.upgrade(db, oldVersion, newVersion);
        commentsTable.upgrade(db, oldVersion, newVersion);
        postsTable.upgrade(db, oldVersion, newVersion);
    }

    public ProfileTable getProfileTable() {
        return profileTable;
    }

    public CommentsTable getCommentsTable() {
        return commentsTable;
    }

    public PostsTable getPostsTable() {
        return postsTable;
    }
}
