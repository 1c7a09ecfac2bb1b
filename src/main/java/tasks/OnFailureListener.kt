/*
 * Receives the Exception that made a task fail.
 */
package tasks

interface OnFailureListener {
    fun onFailure(e: Exception)
}
