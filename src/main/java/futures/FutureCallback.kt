/*
 * Receives, through onError, the Throwable that made a future fail.
 */
package futures

interface FutureCallback {
    fun onError(t: Throwable)
}
