/*
 * Stand-in for Android's calendar provider (content://com.android.calendar), which the host here
 * lacks. It holds calendars and events in an in-memory database: rows go in with insert on
 * CalendarContract.Calendars.CONTENT_URI and CalendarContract.Events.CONTENT_URI, and come out of
 * the calendars query and the instances/when/<begin>/<end> query, where each event is one instance
 * from its dtstart to its dtend. A test registers it for the authority com.android.calendar; the
 * manifest does not declare it.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                + " calendar_color INTEGER, calendar_color_index TEXT, account_name TEXT, visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT, allDay INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW instances AS SELECT _id AS event_id, calendar_id, title, description,"
                + " dtstart AS begin, dtend AS end, eventLocation, allDay FROM events");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("calendars")) {
            return db.query("calendars", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // instances/when/<begin>/<end>: the instances that overlap the window.
        String window = "begin <= ? AND end >= ?";
        List<String> args = new ArrayList<>(Arrays.asList(path.get(3), path.get(2)));
        if (selectionArgs != null) {
            args.addAll(0, Arrays.asList(selectionArgs));
        }
        String where = selection == null ? window : "(" + selection + ") AND " + window;
        return db.query("instances", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
