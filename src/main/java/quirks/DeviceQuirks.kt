/*
 * Builds this device's QuirkSet, which holds a SmallDisplaySizeQuirk only when its load check is
 * true.
 */
package quirks

import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk

object DeviceQuirks {
    // The quirks that apply to this device.
    fun getQuirks() = QuirkSet(if (SmallDisplaySizeQuirk.load()) listOf(SmallDisplaySizeQuirk()) else emptyList())
}
