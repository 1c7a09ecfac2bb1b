/*
 * Receives one notice that a task has finished.
 */
package tasks

interface CompletionListener {
    fun onComplete()
}
