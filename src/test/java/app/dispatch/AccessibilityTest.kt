/*
 * Checks under Robolectric how Dispatcher turns accessibility messages into AccessibilityEvents
 * and replies, and how it decodes images. messages sends one tap while composite.handler is null,
 * then sets the handler, sends six more messages and reads back what the shadow
 * AccessibilityManager recorded. decodeImage feeds in a real PNG and four junk bytes.
 */
package app.dispatch

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import imaging.ImageMetadata
import io.flutter.view.b_2
import io.flutter.view.n_2
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import messaging.BinaryReply
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import platform.Composite
import support.CallHolder
import time.Clock

@RunWith(RobolectricTestRunner::class)
class AccessibilityTest {
    @Test
    fun messages() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        val manager = shadowOf(activity.getSystemService(AccessibilityManager::class.java))
        // The events asserted below are read back from this shadow.
        manager.setEnabled(true)
        val composite = Composite(activity, Clock(17), Clock(16), 15)
        val bridge = Dispatcher(0, composite)
        val replies = ArrayList<Any?>()
        val reply = CallHolder(BinaryReply { replies.add(it) })
        bridge.handleAccessibilityMessage(hashMapOf("type" to "tap", "nodeId" to 3), reply)
        // With no handler set, the tap sends no event but still gets its single null reply.
        assertEquals(listOf(null), replies)
        assertEquals(0, manager.sentAccessibilityEvents.size)

        // Once the handler is set, the same kinds of messages do produce events.
        composite.handler = b_2(n_2(view))
        for ((type, node) in listOf("tap" to 3, "longPress" to 4, "focus" to 5)) {
            bridge.handleAccessibilityMessage(hashMapOf("type" to type, "nodeId" to node), reply)
        }
        bridge.handleAccessibilityMessage(hashMapOf("type" to "announce", "data" to hashMapOf("message" to "saved")), reply)
        bridge.handleAccessibilityMessage(hashMapOf("type" to "tooltip", "data" to hashMapOf("message" to "tip")), reply)
        // Tooltip and scroll send no event, so the six messages give four events.
        bridge.handleAccessibilityMessage(hashMapOf("type" to "scroll"), reply)
        val events = manager.sentAccessibilityEvents
        assertEquals(listOf(AccessibilityEvent.TYPE_VIEW_CLICKED, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED, AccessibilityEvent.TYPE_VIEW_FOCUSED, AccessibilityEvent.TYPE_ANNOUNCEMENT), events.map { it.eventType })
        // getVirtualDescendantId takes the node id back out of each event's source id, and these
        // match the nodeIds sent: 3, 4, 5.
        assertEquals(listOf(3, 4, 5), events.take(3).map { AccessibilityNodeInfo.getVirtualDescendantId(it.sourceNodeId) })
        assertEquals(listOf("saved"), events[3].text.map { it.toString() })
        // Every message gets exactly one null reply: the first tap plus six more makes seven.
        assertEquals(List(7) { null }, replies)
    }

    /**
     * NATIVE graphics mode lets PNG encoding and decoding really run under Robolectric.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun decodeImage() {
        val png = ByteArrayOutputStream()
        // A 3 by 2 ARGB_8888 bitmap compressed to PNG, so the header carries its size.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val decoder = Dispatcher(0, null)
        val bitmap = decoder.decodeImage(ByteBuffer.wrap(png.toByteArray()), ImageMetadata())!!
        assertEquals(3 to 2, bitmap.width to bitmap.height)
        // Four bytes that form no image make decodeImage return null instead of throwing.
        assertNull(decoder.decodeImage(ByteBuffer.wrap(byteArrayOf(1, 2, 3, 4)), ImageMetadata()))
    }
}
