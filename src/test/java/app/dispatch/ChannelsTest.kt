/*
 * Drives the mouse-cursor and keyboard channels end to end through a DartExecutor, and calls the
 * localization handler directly. send encodes [method, arguments], sends it and returns the
 * decoded replies, so an empty list means no reply came. The shared delegate records cursor kinds,
 * throws for the kind broken, and returns fixed strings and keyboard state.
 */
package app.dispatch

import channels.ChannelDelegate
import channels.MethodResult
import engine.DartExecutor
import engine.DartMessenger
import messaging.BinaryMessenger
import messaging.StandardCodec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.CallHolder

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val kinds = ArrayList<String?>()
    private val delegate = object : ChannelDelegate {
        override fun activateSystemCursor(kind: String?) {
            if (kind == "broken") throw RuntimeException("no cursor")
            kinds.add(kind)
        }

        override fun getStringResource(key: String, locale: String?) = "$key in $locale"

        override fun getKeyboardState(): Map<*, *> = hashMapOf(4L to 30L)
    }
    private val executor = DartExecutor(DartMessenger())

    private fun send(channel: String, method: String?, arguments: Any?): List<Any?> {
        val replies = ArrayList<Any?>()
        // The list is read as soon as send returns, so replies must arrive synchronously in this
        // setup.
        executor.send(channel, StandardCodec.INSTANCE.encode(listOf(method, arguments))) { replies.add(StandardCodec.INSTANCE.decode(it)) }
        return replies
    }

    @Test
    fun mouseCursor() {
        // Built over the executor, this Dispatcher answers on flutter/mousecursor; until a
        // delegate is set it sends no reply at all.
        val cursor = Dispatcher(executor)
        val click = hashMapOf("kind" to "click")
        assertEquals(listOf<Any?>(), send("flutter/mousecursor", "activateSystemCursor", click))
        cursor.delegate_ = delegate
        // Success arrives as the one-item list [true], and the delegate records the kind click.
        assertEquals(listOf(listOf(true)), send("flutter/mousecursor", "activateSystemCursor", click))
        assertEquals(listOf("click"), kinds)
        // A throwing delegate becomes code error, a message that wraps its text, and null details.
        assertEquals(
            listOf(listOf("error", "Error when setting cursors: no cursor", null)),
            send("flutter/mousecursor", "activateSystemCursor", hashMapOf("kind" to "broken"))
        )
        // A null method name gives an error whose message starts with Unhandled error.
        val unhandled = send("flutter/mousecursor", null, click).single() as List<*>
        assertEquals("error", unhandled[0])
        assertEquals(true, (unhandled[1] as String).startsWith("Unhandled error: "))
    }

    @Test
    fun keyboard() {
        val messenger: BinaryMessenger = executor
        val keyboard = Dispatcher(messenger)
        // Before a delegate is set, the state is an empty map, wrapped as [state].
        assertEquals(listOf(listOf(HashMap<Any, Any>())), send("flutter/keyboard", "getKeyboardState", null))
        keyboard.delegate_ = delegate
        assertEquals(listOf(listOf(hashMapOf(4L to 30L))), send("flutter/keyboard", "getKeyboardState", null))
        // Other methods get notImplemented, a null reply that decodes to null.
        assertEquals(listOf(null), send("flutter/keyboard", "getKeyboardMap", null))
    }

    @Test
    fun localization() {
        val results = ArrayList<Any?>()
        val result = object : MethodResult {
            override fun success(result: Any?) { results.add(result) }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { results.add(listOf(errorCode, errorMessage)) }

            override fun notImplemented() { results.add("notImplemented") }
        }
        // Id 27 with the delegate as the second value gives the localization handler, called here
        // without any channel.
        val handler = Dispatcher(27, CallHolder(null, delegate))
        val method = "Localization.getStringResource"
        handler.onMethodCall(CallHolder(method, JSONObject().put("key", "title").put("locale", "fr")), result)
        // A missing locale reaches the delegate as null.
        handler.onMethodCall(CallHolder(method, JSONObject().put("key", "title")), result)
        // A missing key ends in an error carrying JSONObject's message, No value for key.
        handler.onMethodCall(CallHolder(method, JSONObject()), result)
        // Methods other than getStringResource are not implemented.
        handler.onMethodCall(CallHolder("Localization.other", JSONObject()), result)
        assertEquals(listOf("title in fr", "title in null", listOf("error", "No value for key"), "notImplemented"), results)
    }
}
