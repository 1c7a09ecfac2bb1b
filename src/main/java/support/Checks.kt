/*
 * Throws IllegalStateException carrying the message when the condition is false.
 */
package support

object Checks {
    fun checkState(message: String, condition: Boolean) = check(condition) { message }
}
