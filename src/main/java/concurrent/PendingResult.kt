/*
 * A CompletableFuture of any nullable value, used for shutdowns and deferred tasks.
 */
package concurrent

import java.util.concurrent.CompletableFuture

class PendingResult : CompletableFuture<Any?>()
