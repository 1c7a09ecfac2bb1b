/*
 * Reads every row after the cursor's current position into a list of TransportContext, skipping
 * column 0, the _id.
 */
package persistence

import android.database.Cursor
import transport.TransportContext

object RowMappers {
    // Rows of (_id, backend_name, priority, extras).
    val TRANSPORT_CONTEXTS: (Cursor) -> Any? = { cursor ->
        val contexts = ArrayList<TransportContext>()
        while (cursor.moveToNext()) contexts.add(TransportContext(cursor.getString(1), cursor.getInt(2), cursor.getString(3)))
        contexts
    }
}
