/*
 * Declares DefaultHandler, with one shared instance kept in its companion.
 */
package defaults

class DefaultHandler {
    companion object {
        @JvmField
        val INSTANCE = DefaultHandler()
    }
}
