// Stand-in for the engine's side of the channels, which is not here: it keeps one handler a
// channel and hands each message sent to it, passing the handler's reply back.
package engine

import java.nio.ByteBuffer
import messaging.BinaryMessageHandler
import messaging.BinaryReply

class DartMessenger {
    private val handlers = HashMap<String, BinaryMessageHandler>()

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * Flutter sends this message to Dart, but here the channel's own local handler answers it.
     */
    fun send(channel: String, message: ByteBuffer?, callback: BinaryReply?) {
        val handler = handlers[channel]
        if (handler == null) callback?.reply(null) else handler.onMessage(message) { callback?.reply(it) }
    }
}
