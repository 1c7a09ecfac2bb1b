/*
 * Names an upload destination by backend, priority and optional extras; as a data class, its
 * equality compares all three.
 */
package transport

data class TransportContext(val backendName: String, val priority: Int, val extras: String?)
