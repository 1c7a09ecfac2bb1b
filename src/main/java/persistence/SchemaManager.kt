/*
 * Creates the event database through SQLiteOpenHelper, which calls onCreate once, when the file is
 * new, and onUpgrade when the stored version is lower than the one given. Each event points at a
 * transport context by its _id.
 */
package persistence

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SchemaManager(schemaVersion: Int, context: Context, dbName: String) :
    SQLiteOpenHelper(context, dbName, null, schemaVersion) {
    override fun onCreate(db: SQLiteDatabase) {
        // extras may be null, as EventStoreTest leaves it; backend_name and priority must be set
        // on every insert.
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id), timestamp_ms INTEGER NOT NULL)")
    }

    // Version 4 is the first schema, so there is nothing to upgrade from.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
