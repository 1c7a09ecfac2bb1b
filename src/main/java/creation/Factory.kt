/*
 * Produces a non-null value on each call to get.
 */
package creation

interface Factory {
    fun get(): Any
}
