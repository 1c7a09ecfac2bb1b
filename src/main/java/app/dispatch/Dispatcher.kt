/*
 * Dispatcher is one class whose behaviour is picked by the integer id_ fixed at construction,
 * while delegate_ holds the object that role works on. Each constructor sets id_ and a matching
 * delegate_, and methods such as get, execute, onSuccess and onMethodCall either switch on id_ or
 * cast delegate_ straight away, so calling a method that does not fit the instance's role throws
 * ClassCastException. The roles include Flutter channel handlers, a messenger that forwards to a
 * DartMessenger, providers that build an event store, SQLite cleanup and rescheduling tasks,
 * latch-based completion callbacks, a camera provider shutdown, and profile-installer result
 * logging. Some roles nest a second Dispatcher and reach state through its delegate_.
 */
package app.dispatch

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.accessibility.AccessibilityEvent

import androidx.camera.camera2.compat.quirk.SmallDisplaySizeQuirk
import androidx.lifecycle.c0_2
import androidx.profileinstaller.ProfileInstallReceiver

import actions.DeferredTask

import atomic.StateCell

import callbacks.CallbackAction

import camera.CameraInstance
import camera.InitState

import cameraprovider.CameraProvider

import channels.ChannelDelegate
import channels.MethodResult

import concurrent.PendingResult

import core.State
import core.StateProvider
import core.ValueHolder

import creation.Factory

import defaults.DefaultHandler

import di.Provider

import engine.DartExecutor
import engine.DartMessenger

import exec.TaskExecutor

import futures.FutureCallback
import futures.ImmediateFuture

import imaging.HeaderDecodedListener
import imaging.ImageMetadata

import io.flutter.view.b_2
import io.flutter.view.n_2

import java.io.IOException
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import lang.LazyValue
import lang.WrappedInterruptedException

import messaging.BinaryMessageHandler
import messaging.BinaryMessenger
import messaging.BinaryReply
import messaging.MethodCallHandler
import messaging.MethodChannel
import messaging.StandardCodec

import options.Options

import org.json.JSONException
import org.json.JSONObject

import params.Params

import persistence.EventStore
import persistence.EventStoreConfig
import persistence.RowMappers
import persistence.SchemaManager

import platform.Composite

import profile.DiagnosticsCallback

import quirks.DeviceQuirks
import quirks.QuirkSet

import session.Session
import session.SessionState

import storage.Storage

import support.CallHolder
import support.Cells
import support.Checks
import support.FutureAdapter
import support.Threads

import synchronization.CriticalSection

import tasks.CompletionListener
import tasks.CompletionSource
import tasks.OnFailureListener
import tasks.OnSuccessListener

import threading.PostedTask

import time.Clock

import transport.TransportContext

import upload.SchedulerContext

/**
 * Each interface method is meaningful only for the ids whose delegate_ type it casts to.
 */
class Dispatcher :
    Source,
    BinaryMessenger,
    Factory,
    StateProvider,
    CriticalSection,
    OnSuccessListener,
    OnFailureListener,
    CompletionListener,
    FutureCallback,
    DiagnosticsCallback,
    MethodCallHandler {

    /**
     * Role selector read by the when blocks, for example in get(): 4 builds a Composite, 17 builds
     * an EventStore, and any other id builds a SchemaManager.
     */
    @JvmField
    val id_: Int

    /**
     * Object for the current role; it stays null unless a constructor sets it, and methods cast it
     * without checking.
     */
    @JvmField
    var delegate_: Any? = null

    /**
     * Gives each id its default delegate; any id not listed falls through to the
     * SmallDisplaySizeQuirk lookup, whose result may be null.
     */
    constructor(id: Int) {
        id_ = id
        when (id) {
            3 -> {
                val mainLooper = Looper.getMainLooper()
                // On API 28+ an asynchronous main-looper Handler is created, so its messages are
                // not held back by synchronization barriers.
                delegate_ = if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(mainLooper) else Handler(mainLooper)
            }
            10 -> delegate_ = DefaultHandler.INSTANCE
            // A count of 1 means the first onSuccess, onFailure or onComplete call releases every
            // waiter.
            20 -> delegate_ = CountDownLatch(1)
            22 -> delegate_ = Storage()
            else -> delegate_ = DeviceQuirks.getQuirks().get(SmallDisplaySizeQuirk::class.java)
        }
    }

    /**
     * The flag is ignored and delegate_ stays null.
     */
    constructor(id: Int, unusedFlag: Boolean) {
        id_ = id
    }

    // Registers a mouse cursor handler that forwards to this instance's delegate.
    constructor(executor: DartExecutor) {
        id_ = 29
        // The inner handler (id 28) keeps this instance as its delegate_ and acts on cursor calls
        // only once this.delegate_ holds a ChannelDelegate.
        val cursorHandler = Dispatcher(28, this)
        MethodChannel(executor, "flutter/mousecursor", StandardCodec.INSTANCE).setMethodCallHandler(cursorHandler)
    }

    /**
     * The caller must pass the type that the id's methods cast delegate_ to.
     */
    constructor(id: Int, value: Any?) {
        id_ = id
        delegate_ = value
    }

    constructor(state: State) {
        id_ = 9
        delegate_ = state
    }

    constructor(messageHost: BinaryMessenger) {
        id_ = 26
        val keyboardHandler = CallHolder(this)
        // Keyboard channel calls go to a CallHolder that wraps this instance.
        MethodChannel(messageHost, "flutter/keyboard", StandardCodec.INSTANCE).setMethodCallHandler(keyboardHandler)
    }

    constructor(quirkSet: QuirkSet, options: Options, params: Params) {
        id_ = 1
        delegate_ = quirkSet
        LazyValue(CallbackAction(7, this))
    }

    constructor(session: Session) {
        id_ = 12
        // The session argument is not stored; the cell starts at PENDING, and awaitCreation and
        // then markCreated move it through CREATING to CREATED.
        delegate_ = Cells.create(SessionState.PENDING)
    }

    constructor(executor_: TaskExecutor) {
        id_ = 8
        delegate_ = CallHolder(executor_)
    }

    /**
     * Id 27 serves localization lookups; every other id is treated as the mouse-cursor handler.
     */
    override fun onMethodCall(call: CallHolder, result: MethodResult) {
        when (id_) {
            27 -> {
                val holder = delegate_ as CallHolder
                // When no ChannelDelegate is set, the call gets no reply at all.
                if (holder.second != null) {
                    // Only getStringResource is handled; every other method gets notImplemented.
                    if ((call.first as String) != "Localization.getStringResource") {
                        result.notImplemented()
                    } else {
                        val args = call.second as JSONObject
                        try {
                            val key = args.getString("key")
                            // locale is optional, and null is passed when the key is absent.
                            val locale = if (args.has("locale")) args.getString("locale") else null
                            result.success((holder.second as ChannelDelegate).getStringResource(key, locale))
                        } catch (exception: JSONException) {
                            // A missing or non-string "key" becomes an error reply instead of an
                            // exception.
                            result.error("error", exception.message, null)
                        }
                    }
                }
            }
            else -> {
                // Here delegate_ is the owning Dispatcher given by the DartExecutor constructor.
                val owner = delegate_ as Dispatcher
                if (owner.delegate_ != null) {
                    val method = call.first as String?
                    try {
                        // A null method name makes !! throw, and the outer catch turns that into
                        // an "Unhandled error" reply.
                        if (method!! == "activateSystemCursor") {
                            val kind = (call.second as HashMap<*, *>)["kind"] as String?
                            try {
                                (owner.delegate_ as ChannelDelegate).activateSystemCursor(kind)
                            } catch (e: Exception) {
                                result.error("error", "Error when setting cursors: " + e.message, null)
                                // Returning here ensures success is not sent after an error was
                                // already sent.
                                return
                            }
                            result.success(true)
                        }
                    } catch (exception: Exception) {
                        // Also catches casting failures, for example when the arguments are not a
                        // HashMap.
                        result.error("error", "Unhandled error: " + exception.message, null)
                    }
                }
            }
        }
    }

    /**
     * Requires delegate_ to be a DartMessenger; the reply callback is passed through unchanged.
     */
    override fun send(channel: String, message: ByteBuffer?, callback_: BinaryReply?) {
        (delegate_ as DartMessenger).send(channel, message, callback_)
    }

    suspend fun awaitCreation() {
        // Only the PENDING to CREATING transition succeeds, so a second call, or a call made after
        // creation, throws NullPointerException.
        if (!(delegate_ as StateCell).compareAndSet(SessionState.PENDING, SessionState.CREATING)) {
            throw NullPointerException()
        }
    }

    fun decodeImage(buffer: ByteBuffer, metadata: ImageMetadata): Bitmap? {
        val source = ImageDecoder.createSource(buffer)
        return try {
            // Header callbacks go to a HeaderDecodedListener bound to this instance; only
            // IOException is caught, and any other failure propagates.
            ImageDecoder.decodeBitmap(source, HeaderDecodedListener(this))
        } catch (e: IOException) {
            Log.e("FlutterImageDecoderImplDefault", "Failed to decode image", e)
            null
        }
    }

    /**
     * Sends exactly one null reply on every path that does not throw, including unknown message
     * types.
     */
    fun handleAccessibilityMessage(payload: Any?, result: CallHolder) {
        val composite = delegate_ as Composite
        // Without a handler, the message is acknowledged and ignored.
        if (composite.handler == null) {
            result.reply(null)
            return
        }
        val map = payload as HashMap<*, *>
        val messageType = map["type"] as String
        // data may be absent, but tooltip and announce dereference it with !!, so those types need
        // it.
        val data = map["data"] as HashMap<*, *>?
        when (messageType) {
            "tooltip" -> {
                val message = data!!["message"] as String?
                if (message != null) {
                    val view = (composite.handler as b_2).a as n_2
                    // Tooltips are sent as window-state events only below API 28; on newer
                    // versions this case does nothing.
                    if (Build.VERSION.SDK_INT < 28) {
                        val event: AccessibilityEvent = view.d(0, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                        event.text.add(message)
                        view.h(event)
                    }
                }
            }
            "announce" -> {
                val message = data!!["message"] as String?
                if (message != null) {
                    // On API 36+ the deprecation warning is logged, but the announcement is still
                    // made.
                    if (Build.VERSION.SDK_INT >= 36) {
                        val msg = "Using AnnounceSemanticsEvent for accessibility is deprecated on Android." +
                            " Migrate to using semantic properties for a more robust and accessible user experience." +
                            "\nFlutter: If you are unsure why you are seeing this bug," +
                            " it might be because you are using a widget that calls this method." +
                            " See https://github.com/flutter/flutter/issues/165510 for more details." +
                            "\nAndroid documentation: https://developer.android.com/reference/android/view/View" +
                            "#announceForAccessibility(java.lang.CharSequence)"
                        Log.w("AccessibilityBridge", msg)
                    }
                    ((composite.handler as b_2).a as n_2).a.announceForAccessibility(message)
                }
            }
            "tap" -> {
                // tap, focus and longPress read nodeId from the top-level map, not from data, and
                // skip a missing id.
                val valueId_ = map["nodeId"] as Int?
                if (valueId_ != null) ((composite.handler as b_2).a as n_2).g(valueId_, AccessibilityEvent.TYPE_VIEW_CLICKED)
            }
            "focus" -> {
                val valueId_ = map["nodeId"] as Int?
                if (valueId_ != null) ((composite.handler as b_2).a as n_2).g(valueId_, AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
            "longPress" -> {
                val valueId_ = map["nodeId"] as Int?
                if (valueId_ != null) ((composite.handler as b_2).a as n_2).g(valueId_, AccessibilityEvent.TYPE_VIEW_LONG_CLICKED)
            }
            else -> {}
        }
        result.reply(null)
    }

    fun markCreated() {
        val state = delegate_ as StateCell
        // getAndSet stores CREATED before checking, so the cell ends at CREATED even when the
        // previous state was wrong and the exception is thrown.
        if (StateCell.updater.getAndSet(state, SessionState.CREATED) != SessionState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Id 19 completes the task held in the nested Dispatcher's CompletionSource; id 20 releases
     * the latch; other ids ignore success.
     */
    override fun onSuccess(result: Any?) {
        when (id_) {
            19 -> ((delegate_ as Dispatcher).delegate_ as CompletionSource).task.complete()
            20 -> (delegate_ as CountDownLatch).countDown()
            else -> {}
        }
    }

    override fun get(): Any {
        when (id_) {
            4 -> {
                val ctx = (delegate_ as ValueHolder).value as Context
                val clock = Clock(17)
                val otherClock = Clock(16)
                return Composite(ctx, clock, otherClock, 15)
            }
            17 -> {
                val clock = Clock(17)
                val otherClock = Clock(16)
                // The nested Dispatcher must have an id other than 4 or 17, so that its get()
                // returns a SchemaManager; for example, a nested id 5 over a Context provider
                // yields an EventStore on that database.
                val schemaManager = (delegate_ as Dispatcher).get() as SchemaManager
                val config = EventStoreConfig.DEFAULT
                return EventStore(clock, otherClock, config, schemaManager)
            }
            else -> {
                // Any id other than 4 and 17 lands here and needs delegate_ to be a Provider that
                // yields a Context.
                val ctx = (delegate_ as Provider).get() as Context
                return SchemaManager(4, ctx, "com.google.android.datatransport.events")
            }
        }
    }

    override fun currentState(): State {
        return delegate_ as State
    }

    /**
     * Failure releases the latch exactly like success does, so waiters cannot tell the outcome
     * from the latch alone.
     */
    override fun onFailure(e: Exception) {
        (delegate_ as CountDownLatch).countDown()
    }

    /**
     * Id 13 purges old events; any other id reschedules every transport context that has pending
     * events.
     */
    override fun execute(): Any? {
        when (id_) {
            13 -> {
                val store = delegate_ as EventStore
                // Cutoff is the current time minus cleanUpAge; with a clock at 1,000,000 and an
                // age of 600,000, rows with timestamp_ms below 400,000 are deleted.
                val prior = store.clock.getTime() - store.config.cleanUpAge
                val database: SQLiteDatabase = store.getDb()
                database.beginTransaction()
                val numEventsDeleted = try {
                    val deleted = database.delete("events", "timestamp_ms < ?", arrayOf(prior.toString()))
                    // Reached only if delete did not throw; endTransaction in the finally block
                    // then commits, and otherwise it rolls back.
                    database.setTransactionSuccessful()
                    deleted
                } finally {
                    database.endTransaction()
                }
                // Returns the number of deleted rows.
                return numEventsDeleted
            }
            else -> {
                val schedulerContext = delegate_ as SchedulerContext
                val database: SQLiteDatabase = (schedulerContext.store as EventStore).getDb()
                database.beginTransaction()
                // The join keeps only contexts with at least one event, and distinct lists a
                // context once no matter how many events it has.
                val contexts = try {
                    @Suppress("UNCHECKED_CAST")
                    val found = EventStore.tryWithCursor(
                        database.rawQuery(
                            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM" +
                                " transport_contexts AS t, events AS e" + " WHERE e.context_id = t._id",
                            arrayOf<String>()
                        ),
                        RowMappers.TRANSPORT_CONTEXTS
                    ) as List<TransportContext>
                    database.setTransactionSuccessful()
                    found
                } finally {
                    database.endTransaction()
                }
                // Scheduling runs after the transaction has ended, so the database is not held
                // while contexts are scheduled.
                for (transportContext in contexts) {
                    (schedulerContext.scheduler as Composite).schedule(transportContext, 1, false)
                }
                return null
            }
        }
    }

    override fun onComplete() {
        (delegate_ as CountDownLatch).countDown()
    }

    /**
     * Shuts the camera provider down: it closes the camera on the main thread, stops the camera
     * instance under its init lock, and then clears the provider's caches.
     */
    override fun onError(t: Throwable) {
        val provider = delegate_ as CameraProvider
        val closeCamera = c0_2(17, provider)
        if (Threads.isMainThread()) {
            // On the main thread, closeCamera runs inline so the call does not wait on itself.
            closeCamera.run()
        } else {
            // The latch is handed to the posted task, and the wait below ends when that latch is
            // counted down.
            val waitFinished = CountDownLatch(1)
            // post returns false when the main looper cannot accept the task, and checkState then
            // throws.
            Checks.checkState(
                "Unable to post to main thread",
                Handler(Looper.getMainLooper()).post(PostedTask(13, closeCamera, waitFinished))
            )
            try {
                // The caller waits at most 30,000 ms before failing with IllegalStateException.
                if (!waitFinished.await(30000L, TimeUnit.MILLISECONDS)) {
                    throw IllegalStateException("Timeout to wait main thread execution")
                }
            } catch (e: InterruptedException) {
                // Interruption is rethrown as an unchecked wrapper.
                throw WrappedInterruptedException(e)
            }
        }
        val current = provider.cameraInstance
        val shutdownFuture: PendingResult = if (current != null) {
            // Registrations owned by provider are dropped before the instance is shut down.
            current.registry.entries.removeAll { it.owner == provider }
            synchronized(current.initLock) {
                // Drops pending callbacks tagged "retry_token", so no queued retry runs after
                // shutdown begins.
                current.schedulerHandler.removeCallbacksAndMessages("retry_token")
                val ordinal = current.initState.ordinal
                // Ordinal 0 is marked SHUTDOWN and gets an immediate null future, ordinal 1
                // throws, and ordinals 2 and 3 start a new shutdown.
                if (ordinal != 0) {
                    if (ordinal == 1) {
                        throw IllegalStateException("CameraX could not be shutdown when it is initializing.")
                    }
                    if (ordinal == 2 || ordinal == 3) {
                        current.initState = InitState.SHUTDOWN
                        CameraInstance.release(current.executor)
                        current.shutdownFuture = FutureAdapter.getFuture(DeferredTask(13, current))
                    }
                    // For ordinals above 3 the stored future is returned, so a repeated shutdown
                    // reuses the earlier one.
                    current.shutdownFuture
                } else {
                    current.initState = InitState.SHUTDOWN
                    ImmediateFuture.NULL_FUTURE
                }
            }
        } else {
            ImmediateFuture.NULL_FUTURE
        }
        // These fields are reset together under provider.lock, so code holding that lock never sees a
        // half-cleared provider.
        synchronized(provider.lock) {
            provider.configProvider = null
            provider.shutdownFuture = shutdownFuture
            provider.cameraInfoMap.clear()
            provider.cameraCache.clear()
        }
        // Called after provider.lock has been released.
        provider.reset(null, null)
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessageHandler?) {
        (delegate_ as DartMessenger).setMessageHandler(channel, handler)
    }

    /**
     * The one-argument send forwards with no reply callback.
     */
    override fun send(channel: String, message: ByteBuffer?) {
        (delegate_ as DartMessenger).send(channel, message, null)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Maps the installer code to its name; codes without an entry, such as 9, log an empty
     * message.
     */
    override fun onResultReceived(code: Int, data: Any?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data as the throwable, so data must be a
        // Throwable or null there.
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (delegate_ as ProfileInstallReceiver).setResultCode(code)
    }
}
