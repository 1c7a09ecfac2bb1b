/*
 * Lists what the cursor, localization and keyboard channels ask of their caller.
 */
package channels

// Handed in by the library's caller.
interface ChannelDelegate {
    fun activateSystemCursor(kind: String?)

    fun getStringResource(key: String, locale: String?): String?

    fun getKeyboardState(): Map<*, *>
}
