/*
 * Holds one volatile value that the shared static updater swaps atomically; compareAndSet succeeds
 * only while the field still holds the expected reference, compared by identity.
 */
package atomic

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class StateCell(@Volatile @JvmField var value: Any?) {
    fun compareAndSet(expect: Any?, update: Any?) = updater.compareAndSet(this, expect, update)

    companion object {
        @JvmField
        val updater: AtomicReferenceFieldUpdater<StateCell, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(StateCell::class.java, Any::class.java, "value")
    }
}
