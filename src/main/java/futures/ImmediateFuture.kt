/*
 * Keeps one PendingResult already completed with null, shared by every caller that needs a
 * finished future.
 */
package futures

import concurrent.PendingResult

object ImmediateFuture {
    @JvmField
    val NULL_FUTURE = PendingResult().apply { complete(null) }
}
