// Stand-in for the camera library's quirk, which is not here: it applies to a device whose display
// has fewer pixels than 640 x 480.
package androidx.camera.camera2.compat.quirk

import android.content.res.Resources

class SmallDisplaySizeQuirk {
    companion object {
        fun load(): Boolean {
            val metrics = Resources.getSystem().displayMetrics
            return metrics.widthPixels * metrics.heightPixels < 640 * 480
        }
    }
}
