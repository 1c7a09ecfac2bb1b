/*
 * Holds how long, in milliseconds, an event is kept before clean-up; the default works out to
 * 604,800,000 ms.
 */
package persistence

class EventStoreConfig(val cleanUpAge: Long) {
    companion object {
        // Events older than a week are cleaned up.
        @JvmField
        val DEFAULT = EventStoreConfig(7 * 24 * 60 * 60 * 1000L)
    }
}
