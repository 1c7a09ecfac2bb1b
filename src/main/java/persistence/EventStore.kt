/*
 * Reaches the event database through the SchemaManager's writable database and exposes a clock and
 * config; tryWithCursor maps a cursor and closes it even when the mapper throws.
 */
package persistence

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import time.Clock

class EventStore(@JvmField val clock: Clock, otherClock: Clock, @JvmField val config: EventStoreConfig, private val schemaManager: SchemaManager) {
    fun getDb(): SQLiteDatabase = schemaManager.writableDatabase

    companion object {
        fun tryWithCursor(cursor: Cursor, mapper: (Cursor) -> Any?): Any? = cursor.use(mapper)
    }
}
