/*
 * Opens "mydata.db" at schema version 1 and keeps one writable connection in a static field,
 * shared by every caller of getDatabase. The Record table is created on first open, and an upgrade
 * drops it and creates it again, so all stored progress is lost.
 */
package recorddb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDatabaseHelper extends SQLiteOpenHelper {
    private static SQLiteDatabase database;

    public RecordDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static SQLiteDatabase getDatabase(Context context){
        // A new helper and connection are made only when there is none yet or when the cached one
        // has been closed.
        if(database==null||!database.isOpen()){
            RecordDatabaseHelper helper = new RecordDatabaseHelper(context, "mydata.db", null, 1);
            database = helper.getWritableDatabase();
        }

        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL("CREATE TABLE Record (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "UserId INTEGER NOT NULL, " +
                "BookId INTEGER NOT NULL, " +
                "UnitId INTEGER NOT NULL, " +
                "ModeId TEXT NOT NULL, " +
                "CreateTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading keeps no data: the table is dropped and rebuilt empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Record");
        onCreate(sqLiteDatabase);
    }
}
