/*
 * Wraps an InterruptedException as the cause of an unchecked RuntimeException.
 */
package lang

class WrappedInterruptedException(cause: InterruptedException) : RuntimeException(cause)
