/*
 * Completes a PendingResult by task id: FutureAdapter creates the future, calls attach, then
 * returns it, still pending for any id but 13.
 */
package actions

import camera.CameraInstance
import concurrent.PendingResult

class DeferredTask(private val id: Int, private val target: Any?) {
    // Id 13 ends a CameraInstance's shutdown: its scheduler thread quits, then the future completes.
    fun attach(future: PendingResult) {
        if (id == 13) {
            (target as CameraInstance).schedulerHandler.looper.quitSafely()
            future.complete(null)
        }
    }
}
