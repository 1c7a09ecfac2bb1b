/*
 * Decodes a channel's incoming messages into method calls for one MethodCallHandler, and encodes
 * whatever the handler reports through its MethodResult into that message's reply. Senders must
 * use the same codec.
 */
package messaging

import channels.MethodResult
import support.CallHolder

// A call travels as the encoded list [method, arguments]; success replies [result], error
// [code, message, details] and notImplemented a null reply.
class MethodChannel(private val messenger: BinaryMessenger, private val name: String, private val codec: StandardCodec) {
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        // A null handler clears the channel's handler on the messenger instead of registering a
        // wrapper.
        if (handler == null) return messenger.setMessageHandler(name, null)
        // Each message must decode to a List that holds at least the method and the arguments, or
        // the cast or the indexing throws before the handler runs.
        messenger.setMessageHandler(name) { message, reply ->
            val call = codec.decode(message) as List<*>
            handler.onMethodCall(CallHolder(call[0], call[1]), object : MethodResult {
                override fun success(result: Any?) = reply.reply(codec.encode(listOf(result)))

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    reply.reply(codec.encode(listOf(errorCode, errorMessage, errorDetails)))

                override fun notImplemented() = reply.reply(null)
            })
        }
    }
}
