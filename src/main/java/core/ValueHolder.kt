/*
 * Wraps one value in a public field; EventStoreTest passes a Context this way.
 */
package core

class ValueHolder(@JvmField val value: Any?)
