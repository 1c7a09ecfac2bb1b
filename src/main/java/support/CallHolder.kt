/*
 * Each method casts first to what it needs: onMethodCall reads a Dispatcher's delegate_, and reply
 * encodes a value with the shared codec, then sends it through a BinaryReply.
 */
package support

import app.dispatch.Dispatcher
import channels.ChannelDelegate
import channels.MethodResult
import messaging.BinaryReply
import messaging.MethodCallHandler
import messaging.StandardCodec

// A pair: a method call (method, arguments), the localization handler's holder (_, delegate), the
// keyboard handler (the Dispatcher that registered it) or a reply (the BinaryReply).
class CallHolder(@JvmField var first: Any?, @JvmField var second: Any? = null) : MethodCallHandler {
    override fun onMethodCall(call: CallHolder, result: MethodResult) {
        // Any other method name gets notImplemented, which MethodChannel sends as a null reply.
        if (call.first != "getKeyboardState") return result.notImplemented()
        // With delegate_ null, the answer is an empty map, which is the first reply ChannelsTest
        // sees.
        val delegate = (first as Dispatcher).delegate_ as ChannelDelegate?
        result.success(delegate?.getKeyboardState() ?: HashMap<Any, Any>())
    }

    fun reply(reply: Any?) = (first as BinaryReply).reply(StandardCodec.INSTANCE.encode(reply))
}
