/*
 * Checks the session state kept in a StateCell, the listeners that release a latch, and the
 * profile-install broadcast. awaitCreation starts the suspend call with a bare continuation and
 * reads the outcome at once, so the call must finish without suspending, or outcome is still null
 * and !! throws.
 */
package app.dispatch

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import atomic.StateCell
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import session.Session
import session.SessionState
import tasks.CompletionSource

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private fun awaitCreation(session: Dispatcher): Result<Unit> {
        var outcome: Result<Unit>? = null
        // EmptyCoroutineContext has no dispatcher, so the coroutine runs on this thread until it
        // first suspends.
        suspend { session.awaitCreation() }.startCoroutine(Continuation(EmptyCoroutineContext) { outcome = it })
        return outcome!!
    }

    @Test
    fun sessionState() {
        val session = Dispatcher(Session())
        val state = session.delegate_ as StateCell
        assertEquals(SessionState.PENDING, state.value)
        // The first wait succeeds and moves the cell from PENDING to CREATING.
        assertTrue(awaitCreation(session).isSuccess)
        assertEquals(SessionState.CREATING, state.value)
        // A second wait, with the cell already CREATING, fails with NullPointerException.
        assertTrue(awaitCreation(session).exceptionOrNull() is NullPointerException)
        session.markCreated()
        assertEquals(SessionState.CREATED, state.value)
        // markCreated on a fresh session, still PENDING, throws NullPointerException.
        assertThrows(NullPointerException::class.java) { Dispatcher(Session()).markCreated() }
    }

    @Test
    fun taskListeners() {
        // Success, failure and completion each release a fresh Dispatcher 20's latch on the first
        // call.
        val calls = listOf<(Dispatcher) -> Unit>({ it.onSuccess(null) }, { it.onFailure(Exception()) }, { it.onComplete() })
        for (call in calls) {
            val listener = Dispatcher(20)
            call(listener)
            assertEquals(0L, (listener.delegate_ as CountDownLatch).count)
        }
        val source = CompletionSource()
        // Id 19 around a Dispatcher that holds the CompletionSource completes its task on success.
        Dispatcher(19, Dispatcher(0, source)).onSuccess("done")
        assertTrue(source.task.isDone)
    }

    @Test
    fun profileInstallBroadcast() {
        val context = RuntimeEnvironment.getApplication()
        context.registerReceiver(ProfileInstallReceiver(), IntentFilter("profile.INSTALL"), Context.RECEIVER_NOT_EXPORTED)
        var code = 0
        val result = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                code = resultCode
            }
        }
        // In an ordered broadcast the result receiver runs last, so it reads the code
        // ProfileInstallReceiver set in place of the initial 0.
        context.sendOrderedBroadcast(Intent("profile.INSTALL"), null, result, null, 0, null, null)
        // Idling the main looper delivers the broadcast before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(6, code)
        // single() requires exactly one log under the tag and fails on none or several.
        val log = ShadowLog.getLogsForTag("ProfileInstaller").single()
        assertEquals(Log.ERROR to "RESULT_BASELINE_PROFILE_NOT_FOUND", log.type to log.msg)
        assertTrue(log.throwable is IOException)
    }
}
