/*
 * Builds an EventStore over the application context and checks two jobs against its database:
 * Dispatcher 13 deletes events older than the clean-up age, and Dispatcher 0 over a
 * SchedulerContext sets one alarm for each transport context that has events.
 */
package app.dispatch

import android.app.AlarmManager
import android.content.ContentValues
import android.content.Context
import core.ValueHolder
import di.Provider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import persistence.EventStore
import platform.Composite
import transport.TransportContext
import upload.SchedulerContext

// Instrumenting the package time holds the wall clock still during a test.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["time"])
class EventStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    private val store = Dispatcher(17, Dispatcher(0, Provider { context })).get() as EventStore
    private val db = store.getDb()

    /**
     * Only backend_name and priority are set, leaving extras null; insert returns the new row's
     * _id.
     */
    private fun insertContext(backend: String) =
        db.insert("transport_contexts", null, ContentValues().apply { put("backend_name", backend); put("priority", 2) })

    private fun insertEvent(contextId: Long, time: Long) =
        db.insert("events", null, ContentValues().apply { put("context_id", contextId); put("timestamp_ms", time) })

    @Test
    fun cleanUp() {
        val cutoff = store.clock.getTime() - store.config.cleanUpAge
        val contextId = insertContext("cct")
        // Events 1 ms before, at and after the cutoff probe the boundary.
        for (time in listOf(cutoff - 1, cutoff, cutoff + 1)) insertEvent(contextId, time)
        // Only the event strictly older than the cutoff is deleted, so execute returns 1; the one
        // at the cutoff stays.
        assertEquals(1, Dispatcher(13, store).execute())
        val remaining = EventStore.tryWithCursor(db.rawQuery("SELECT timestamp_ms FROM events ORDER BY timestamp_ms", null)) {
            generateSequence { if (it.moveToNext()) it.getLong(0) else null }.toList()
        }
        assertEquals(listOf(cutoff, cutoff + 1), remaining)
    }

    @Test
    fun scheduling() {
        val first = insertContext("first")
        val second = insertContext("second")
        insertContext("idle")
        // Two events for first, one for second and none for idle, so idle gets no alarm.
        for (contextId in listOf(first, first, second)) insertEvent(contextId, 1)
        val composite = Dispatcher(4, ValueHolder(context)).get() as Composite
        Dispatcher(0, SchedulerContext(store, composite)).execute()
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // Maps each alarm's backendName extra to its trigger time; two alarms for one backend
        // would collapse into one key.
        fun due() = alarms.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.getStringExtra("backendName") to it.triggerAtTime }
        val scheduled = due()
        assertEquals(setOf("first", "second"), scheduled.keys)
        composite.schedule(TransportContext("first", 2, null), 2, false)
        // Unforced, scheduling first again finds its pending alarm and changes nothing.
        assertEquals(scheduled, due())
        composite.schedule(TransportContext("first", 2, null), 2, true)
        assertEquals(2, due().size)
        // A 30,000 ms shift is one attempt's worth of delay: from the same clock reading, attempt
        // 2 is due 60,000 ms later and attempt 1 30,000 ms later, and size 2 shows a replacement,
        // not an added alarm.
        assertEquals(scheduled.getValue("first") + 30_000L, due().getValue("first"))
    }
}
