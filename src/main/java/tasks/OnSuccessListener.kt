/*
 * Receives a task's result, which may be null, on success.
 */
package tasks

interface OnSuccessListener {
    fun onSuccess(result: Any?)
}
