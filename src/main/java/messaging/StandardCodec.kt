/*
 * Encodes a value into a wrapped byte array with Java object serialization and decodes a buffer
 * back the same way; INSTANCE is the shared codec that channels and tests use.
 */
package messaging

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.nio.ByteBuffer

// Values travel as java.io object streams; null stays null.
class StandardCodec {
    fun encode(value: Any?): ByteBuffer? {
        if (value == null) return null
        val bytes = ByteArrayOutputStream()
        // The value and everything it holds must be Serializable, or writeObject throws
        // NotSerializableException.
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    fun decode(buffer: ByteBuffer?): Any? {
        if (buffer == null) return null
        val bytes = ByteArray(buffer.remaining())
        // This moves the buffer's position to its limit, so the same buffer cannot be decoded a
        // second time.
        buffer.get(bytes)
        return ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() }
    }

    companion object {
        @JvmField
        val INSTANCE = StandardCodec()
    }
}
