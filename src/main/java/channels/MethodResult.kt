/*
 * Receives a method call's outcome: a result, an error with code, message and details, or
 * notImplemented.
 */
package channels

interface MethodResult {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
}
