/*
 * Finds the first held quirk that is an instance of the given class, or null.
 */
package quirks

class QuirkSet(private val quirks: List<Any>) {
    fun get(type: Class<*>): Any? = quirks.firstOrNull { type.isInstance(it) }
}
