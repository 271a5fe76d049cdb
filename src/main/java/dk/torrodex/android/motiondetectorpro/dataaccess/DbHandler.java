/*
 * Keeps settings in one SQLite table of integer id and text value. The int and boolean overloads
 * store String.valueOf of the value and parse it back on read, so each id must be written and read
 * as the same type.
 */
package dk.torrodex.android.motiondetectorpro.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.UUID;

/**
 * Key/value store of the app's settings, each value under an int id.
 */
public class DbHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "motiondetectorpro.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_DATA = "data";
    private static final int ID_UNIQUE_KEY = 4;

    public DbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DATA + " (id INTEGER PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addData(int id, String value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("value", value);
        // CONFLICT_REPLACE turns the insert into an upsert: writing an existing id replaces its
        // row instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addData(int id, int value) {
        addData(id, String.valueOf(value));
    }

    public void addData(int id, boolean value) {
        addData(id, String.valueOf(value));
    }

    public String getData(int id, String defaultValue) {
        Cursor cursor = getReadableDatabase().query(TABLE_DATA, new String[]{"value"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        try {
            // The default is returned only when no row exists; a stored empty string is returned
            // as is.
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        } finally {
            cursor.close();
        }
    }

    public String getData(int id) {
        return getData(id, "");
    }

    public int getData(int id, int defaultValue) {
        // Throws NumberFormatException when the stored text isn't an integer, for example a value
        // written through the boolean overload.
        return Integer.parseInt(getData(id, String.valueOf(defaultValue)));
    }

    public boolean getData(int id, boolean defaultValue) {
        // Anything other than "true", ignoring case, parses to false, so a stored "1" reads as
        // false.
        return Boolean.parseBoolean(getData(id, String.valueOf(defaultValue)));
    }

    /**
     * The key that names this phone on the server: made on first use, then kept.
     */
    public String getUniqueKey() {
        String key = getData(ID_UNIQUE_KEY, "");
        if (key.equals("")) {
            // A random UUID without its four hyphens gives a 32-character hex key. An empty stored
            // value counts as missing and is replaced.
            key = UUID.randomUUID().toString().replace("-", "");
            addData(ID_UNIQUE_KEY, key);
        }
        return key;
    }
}
