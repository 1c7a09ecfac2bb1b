/*
 * Checks the shutdown that Dispatcher.onError runs for a CameraProvider at each starting
 * InitState, and the quirk picked from display qualifiers. shutDown sets the state, points the
 * provider at the instance and the application context, calls onError, and returns the provider's
 * shutdown future.
 */
package app.dispatch

import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk
import camera.CameraInstance
import camera.InitState
import cameraprovider.CameraProvider
import concurrent.PendingResult
import core.Registration
import futures.ImmediateFuture
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val provider = CameraProvider()
    private val executor = Executors.newSingleThreadExecutor()
    private val instance = CameraInstance(executor)

    private fun shutDown(state: InitState): PendingResult? {
        instance.initState = state
        provider.reset(instance, RuntimeEnvironment.getApplication())
        Dispatcher(0, provider).onError(RuntimeException("closed"))
        return provider.shutdownFuture
    }

    @Test
    fun shutdownOfInitializedInstance() {
        val other = Registration(CameraProvider())
        // Only the registration owned by this provider is removed; other, owned by a new provider,
        // stays.
        instance.registry.entries.addAll(listOf(Registration(provider), other))
        var closed = false
        provider.cameraCache["back"] = AutoCloseable { closed = true }
        provider.cameraInfoMap["back"] = "info"
        provider.configProvider = "config"
        val future = shutDown(InitState.INITIALIZED)!!
        assertEquals(InitState.SHUTDOWN, instance.initState)
        // By the time onError returns, the cached camera is closed, the executor is shut down and
        // the future is done.
        assertTrue(executor.isShutdown && future.isDone && closed)
        assertSame(instance.shutdownFuture, future)
        assertEquals(listOf(other), instance.registry.entries)
        assertTrue(provider.cameraCache.isEmpty() && provider.cameraInfoMap.isEmpty())
        // The Elvis chain is null only if the config provider, the instance and the context were
        // all cleared.
        assertNull(provider.configProvider ?: provider.cameraInstance ?: provider.context)
    }

    @Test
    fun shutdownByState() {
        // An uninitialized instance still ends in SHUTDOWN, but it returns the shared, already
        // completed NULL_FUTURE.
        assertSame(ImmediateFuture.NULL_FUTURE, shutDown(InitState.UNINITIALIZED))
        assertEquals(InitState.SHUTDOWN, instance.initState)
        val stored = PendingResult()
        instance.shutdownFuture = stored
        // Once shut down, the call hands back the stored future unchanged.
        assertSame(stored, shutDown(InitState.SHUTDOWN))
        // Shutting down while INITIALIZING throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { shutDown(InitState.INITIALIZING) }
    }

    @Test
    fun smallDisplayQuirk() {
        // 320 x 470 dp at mdpi is 150,400 px, under 640 x 480 = 307,200, so the quirk applies; 411
        // x 891 dp at xxhdpi (3x) is 1,233 x 2,673 px, far over.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi")
        // A Dispatcher made from id 0 alone holds the device's quirk in delegate_, or null when
        // none applies.
        assertTrue(Dispatcher(0).delegate_ is SmallDisplaySizeQuirk)
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-xxhdpi")
        assertNull(Dispatcher(0).delegate_)
    }
}
