/*
 * Creates a StateCell holding the given starting value.
 */
package support

import atomic.StateCell

object Cells {
    fun create(value: Any?) = StateCell(value)
}
