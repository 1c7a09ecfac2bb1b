/*
 * Keeps a camera provider's state in public fields: its CameraInstance and Context, a lock, a
 * config provider, a shutdown future, and maps of camera info and open cameras. Shutdown code
 * clears them, and reset sets instance and context together.
 */
package cameraprovider

import android.content.Context
import camera.CameraInstance
import concurrent.PendingResult

class CameraProvider {
    @JvmField
    var cameraInstance: CameraInstance? = null

    @JvmField
    var context: Context? = null

    val lock = Any()
    var configProvider: Any? = null
    var shutdownFuture: PendingResult? = null
    val cameraInfoMap = HashMap<Any, Any>()

    // The provider's open cameras.
    val cameraCache = HashMap<Any, AutoCloseable>()

    // (null, null) leaves the provider with no instance and no context.
    fun reset(cameraInstance: CameraInstance?, context: Context?) {
        this.cameraInstance = cameraInstance
        this.context = context
    }
}
