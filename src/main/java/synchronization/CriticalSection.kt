/*
 * Runs a block through execute and returns its result, which may be null.
 */
package synchronization

interface CriticalSection {
    fun execute(): Any?
}
