/*
 * Handles one incoming binary message, which may be null, and answers through the given
 * BinaryReply.
 */
package messaging

import java.nio.ByteBuffer

fun interface BinaryMessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
}
