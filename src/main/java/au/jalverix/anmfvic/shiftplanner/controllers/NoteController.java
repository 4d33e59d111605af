/*
 * Serves notes from a static in-memory list, loaded on first use. Every write goes straight to the
 * database and then replaces the list with a fresh loadAll. A list obtained earlier from getNotes
 * is therefore not updated in place.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.Note;
import au.jalverix.anmfvic.shiftplanner.models.NoteDao;

import java.util.List;

/**
 * Caches all notes in a static list, reloaded from the database after inserts, updates and deletes.
 */
public class NoteController {
    private static final String TAG = "NoteController";

    /**
     * Null until the first load; shared by every caller in the process.
     */
    private static List<Note> sNotes;

    public static void loadNotes(Context context) {
        sNotes = DaoHelper.getDaoSession(context).getNoteDao().loadAll();
    }

    public static List<Note> getNotes(Context context) {
        // Only the first call reads the database. Changes made without these methods stay
        // invisible until loadNotes runs again.
        if (sNotes == null) loadNotes(context);
        return sNotes;
    }

    public static void saveNote(Context context, Note note) {
        NoteDao dao = DaoHelper.getDaoSession(context).getNoteDao();
        dao.insert(note);
        loadNotes(context);
    }

    public static void updateNote(Context context, Note note) {
        NoteDao dao = DaoHelper.getDaoSession(context).getNoteDao();
        dao.update(note);
        loadNotes(context);
    }

    /**
     * Reloads the cache, as saveNote and updateNote do.
     */
    public static void deleteNote(Context context, Note note) {
        NoteDao dao = DaoHelper.getDaoSession(context).getNoteDao();
        dao.delete(note);
        loadNotes(context);
    }

    /**
     * Like deleteNote, reloads the cache.
     */
    public static void deleteAllNotes(Context context) {
        NoteDao dao = DaoHelper.getDaoSession(context).getNoteDao();
        dao.deleteAll();
        loadNotes(context);
    }
}
