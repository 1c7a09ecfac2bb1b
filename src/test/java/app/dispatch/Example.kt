/*
 * Runs both flows once and prints instead of asserting. A printing cursor delegate is set on a
 * Dispatcher built over the executor, and a cursor call is sent; then an EventStore gets one stale
 * and one current event before Dispatcher 13 cleans up.
 */
package app.dispatch

import android.content.ContentValues
import channels.ChannelDelegate
import di.Provider
import engine.DartExecutor
import engine.DartMessenger
import messaging.StandardCodec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.EventStore

// The README's example: a mouse-cursor call through the engine's messenger, then an event store's clean-up.
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val executor = DartExecutor(DartMessenger())
        Dispatcher(executor).delegate_ = object : ChannelDelegate {
            override fun activateSystemCursor(kind: String?) = println("cursor kind: $kind")

            override fun getStringResource(key: String, locale: String?): String? = null

            override fun getKeyboardState(): Map<*, *> = emptyMap<Any, Any>()
        }
        val codec = StandardCodec.INSTANCE
        // On success the callback prints reply: [true], the encoded success list decoded.
        executor.send("flutter/mousecursor", codec.encode(listOf("activateSystemCursor", hashMapOf("kind" to "click")))) {
            println("reply: " + codec.decode(it))
        }

        val context = RuntimeEnvironment.getApplication()
        val store = Dispatcher(17, Dispatcher(0, Provider { context })).get() as EventStore
        val db = store.getDb()
        val contextId = db.insert("transport_contexts", null, ContentValues().apply { put("backend_name", "cct"); put("priority", 0) })
        val now = store.clock.getTime()
        // The first event sits 60,000 ms past the cutoff and the second at now, so clean-up
        // deletes one and prints events deleted: 1.
        for (time in listOf(now - store.config.cleanUpAge - 60_000L, now)) {
            db.insert("events", null, ContentValues().apply { put("context_id", contextId); put("timestamp_ms", time) })
        }
        println("events deleted: " + Dispatcher(13, store).execute())
    }
}
