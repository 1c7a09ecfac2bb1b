/*
 * Owns one Task made with it; completing that Task with null marks it done for every waiter.
 */
package tasks

import java.util.concurrent.CompletableFuture

class CompletionSource {
    @JvmField
    val task = Task()

    // The task a caller waits for (get) or reads (isDone); complete() finishes it.
    class Task : CompletableFuture<Any?>() {
        fun complete() = complete(null)
    }
}
