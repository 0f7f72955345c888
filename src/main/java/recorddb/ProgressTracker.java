/*
 * Reads and writes rows of the Record table, which marks progress per user, book, unit and mode,
 * through the shared connection from RecordDatabaseHelper. hasRecord and countRecords run
 * parameterized COUNT queries, and insertRecord adds a row whose Id and CreateTime the table fills
 * in itself.
 */
package recorddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ProgressTracker {

    private SQLiteDatabase db;
    public ProgressTracker(Context context){
        db = RecordDatabaseHelper.getDatabase(context);
    }

    public boolean hasRecord(int userId, int bookId, int unitId, String modeId){

        String userIdText = String.valueOf(userId);
        String bookIdText = String.valueOf(bookId);
        String unitIdText = String.valueOf(unitId);
        String modeText = String.valueOf(modeId);
        // The values are bound as text in the order of the ? placeholders, and SQLite converts
        // them to match the INTEGER columns when comparing.
        String[] param = {userIdText,  bookIdText, unitIdText, modeText};

        int count = 0;

        Cursor c = db.rawQuery("SELECT COUNT(*) FROM Record " +
                        "WHERE UserId =? and BookId =? and UnitId =? and ModeId =?", param );

        // COUNT(*) always returns one row; count stays 0 only if the cursor is empty.
        if (c.moveToNext()) {

            count = c.getInt(0);

        }
        c.close();

        return  count > 0;

    }


    /**
     * Counts rows of every mode for the given user, book and unit.
     */
    public int countRecords(int userId, int bookId, int unitId){

        String userIdText = String.valueOf(userId);
        String bookIdText = String.valueOf(bookId);
        String unitIdText = String.valueOf(unitId);
        String[] param = {userIdText,  bookIdText, unitIdText};

        int count = 0;

        Cursor c = db.rawQuery("SELECT COUNT(*) FROM Record " +
                "WHERE UserId =? and BookId =? and UnitId =?", param );

        if (c.moveToNext()) {
            count = c.getInt(0);
        }
        c.close();

        return  count;

    }

    public long insertRecord(int userId, int bookId, int unitId, String modeId){

        ContentValues values = new ContentValues();
        values.put("UserId",userId);
        values.put("BookId",bookId);
        values.put("UnitId",unitId);
        values.put("ModeId",modeId);
        // Returns the new row id, or -1 if the insert fails. No duplicate check is made here, so
        // callers such as VideoFragment2 call hasRecord first.
        return db.insert("Record", null, values);
    }

}
