/*
 * Holds a CameraInstance's Registrations in a list that callers change directly.
 */
package camera

import core.Registration

class Registry {
    @JvmField
    val entries = mutableListOf<Registration>()
}
