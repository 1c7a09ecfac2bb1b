/*
 * Creates a pending future, lets the task attach to it, then returns it.
 */
package support

import actions.DeferredTask
import concurrent.PendingResult

object FutureAdapter {
    fun getFuture(task: DeferredTask): PendingResult {
        val future = PendingResult()
        task.attach(future)
        return future
    }
}
