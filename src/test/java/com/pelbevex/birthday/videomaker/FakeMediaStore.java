/*
 * An in-memory SQLite content provider registered under MediaStore's authority, with one table
 * each for images, video and audio, all sharing a column set. A uri is sent to its table by its
 * second path segment, and an item uri narrows a query to its id. add fills the path, display name
 * and dates for a test's file. openFile always throws, so the app can read rows but cannot open
 * streams through this store.
 */
package com.pelbevex.birthday.videomaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.FileNotFoundException;

/**
 * The phone's media store, for the tests: the photos, videos and songs that a test adds, queried
 * with SQL as the real provider answers.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Columns that are not given stay null; is_music defaults to 1, so every audio row counts as
     * music unless a test sets it.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, date_added INTEGER,"
            + " date_modified INTEGER, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,"
            + " bucket_display_name TEXT, is_music INTEGER DEFAULT 1)";
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so each install starts with empty tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " " + COLUMNS);
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // More than three segments means an item uri such as .../video/media/5. Its id is ANDed
        // with the caller's selection in parentheses, so "a OR b" becomes "_id = 5 AND (a OR b)".
        if (uri.getPathSegments().size() > 3) {
            selection = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the table uri, e.g. .../video/media/3; if the insert
        // fails, db.insert gives -1 and that is appended.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the selection decides which rows go; an id at the end of the uri is not applied,
        // and the same holds for update.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException(uri.toString());
    }

    /**
     * Adds a file to the table of the uri (images, video or audio), added at the given time in
     * seconds.
     */
    public Uri add(Uri table, String path, long dateAdded) {
        // title, artist and the other columns stay null; the one time in seconds fills both
        // date_added and date_modified.
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", new java.io.File(path).getName());
        values.put("date_added", dateAdded);
        values.put("date_modified", dateAdded);
        return insert(table, values);
    }
}
