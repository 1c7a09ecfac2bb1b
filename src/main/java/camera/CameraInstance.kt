/*
 * Gathers the shared state of one camera instance: its executor, registry, init lock, lifecycle
 * state and shutdown future, plus a Handler on the looper of a HandlerThread started at
 * construction.
 */
package camera

import android.os.Handler
import android.os.HandlerThread
import concurrent.PendingResult
import futures.ImmediateFuture
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class CameraInstance(@JvmField val executor: Executor) {
    @JvmField
    val registry = Registry()

    @JvmField
    val initLock = Any()

    @JvmField
    val schedulerHandler = Handler(HandlerThread("CameraScheduler").apply { start() }.looper)

    @JvmField
    var initState = InitState.UNINITIALIZED

    @JvmField
    var shutdownFuture: PendingResult = ImmediateFuture.NULL_FUTURE

    companion object {
        /**
         * The executor must be an ExecutorService, or the cast throws ClassCastException.
         */
        fun release(executor: Executor) = (executor as ExecutorService).shutdown()
    }
}
