// Stand-in for a task of the lifecycle library, which is not here: id 17 closes each open camera of a
// CameraProvider.
package androidx.lifecycle

import cameraprovider.CameraProvider

class c0_2(private val id: Int, private val target: Any?) : Runnable {
    override fun run() {
        if (id == 17) (target as CameraProvider).cameraCache.values.forEach { it.close() }
    }
}
