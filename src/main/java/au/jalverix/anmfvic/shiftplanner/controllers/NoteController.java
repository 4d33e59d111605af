package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;

import au.jalverix.anmfvic.shiftplanner.DaoHelper;
import au.jalverix.anmfvic.shiftplanner.models.Note;
import au.jalverix.anmfvic.shiftplanner.models.NoteDao;

import java.util.List;

/**
 * Caches all notes in a static list, reloaded from the database after inserts and updates.
 */
public class NoteController {
    private static final String TAG = "NoteController";

    private static List<Note> sNotes;

    public static void loadNotes(Context context) {
        sNotes = DaoHelper.getDaoSession(context).getNoteDao().loadAll();
    }

    /**
     * Loads lazily on first use; later calls return the cached list.
     */
    public static List<Note> getNotes(Context context) {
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
     * The cache is not reloaded here, so getNotes can still return the deleted note until the next
     * load.
     */
    public static void deleteNote(Context context, Note note) {
        NoteDao dao = DaoHelper.getDaoSession(context).getNoteDao();
        dao.delete(note);
    }

    /**
     * Like deleteNote, leaves the cached list untouched.
     */
    public static void deleteAllNotes(Context context) {
        NoteDao dao = DaoHelper.getDaoSession(context).getNoteDao();
        dao.deleteAll();
    }
}
