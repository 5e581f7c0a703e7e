package app.background

import android.app.Application
import android.net.Uri
import android.os.IInterface
import android.os.Message
import android.os.RemoteException
import android.util.Log
import com.synedor.documentreader.wordoffice.scan.ScannerActivity
import actor.MessageActor
import app.ui.image.PreferencesEditContinuation
import binding.ServiceFuture
import callbacks.DeferredAction
import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet
import androidx.work.impl.constraints.ConstraintsState
import constraints.NetworkConstraints
import controllers.ConstraintController
import controllers.ControllerListener
import dependencies.SessionDependencies
import editor.EditorEffect
import editor.EditorViewModel2
import editor.ErrorState
import editor.PageInfoLoader
import editor.SuccessState
import androidx.work.Logger
import photoeditor.data.PageState
import prefs.PreferenceEdit
import prefs.PreferenceMap
import queries.QueryClient
import queryservice.QueryRequest
import remote.RemoteCalls
import remoteworker.RemoteRequest
import remoteworker.RemoteWorkers
import requests.UriRequestClient
import runner.ListRunner
import sessionclient.SessionLifecycleClient
import sessions.MessageOrder
import sessions.SessionRepository
import trackers.TrackerTags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CancellationException

// Suspend task that runs one of several background jobs, selected by caseIndex.
// The receiver passed to invoke is only used by jobs 0 and 5.
class BackgroundTask private constructor(
    val caseIndex: Int,
    var label: Int,
    var first: Any?,
    val second: Any?
) : suspend (Any?) -> Any? {

    constructor(first: Any?, second: Any?, caseIndex: Int) : this(caseIndex, 0, first, second)

    constructor(second: Any?, caseIndex: Int) : this(caseIndex, 0, null, second)

    /**
     * The index goes into label and the callback into first, and the job is always case 12.
     */
    constructor(onProgress: Function2<Int, Int, Unit>?, index: Int, items: List<*>) : this(12, index, onProgress, items)

    override suspend fun invoke(receiver: Any?): Any? {
        return when (caseIndex) {
            0 -> runAllSuspending(receiver as TaskScope)
            1 -> consumeMessages()
            2 -> sendUri()
            3 -> runQuery()
            4 -> connectWithTimeout(second as ProducerScope<Any?>)
            5 -> trackConstraints(receiver as ProducerScope<Any?>)
            6 -> loadPreferencesSession(first as SessionRepository, second as String)
            7 -> sendLifecycleMessages(first as SessionLifecycleClient, second as List<Message>)
            8 -> bindService(first as ServiceFuture, second as RemoteRequest)
            9 -> loadPreferences(second as PreferencesEditContinuation)
            10 -> updateCorners(first as EditorViewModel2, second as PageState)
            11 -> runPageTask(first as EditorViewModel2, second as EditorEffect)
            12 -> rotatePages(first as Function2<Int, Int, Unit>?)
            else -> buildSpreadsheet(first as ScannerActivity, second as String)
        }
    }

    private suspend fun runAllSuspending(scope: TaskScope): Any? {
        ListRunner.runAll(second as List<*>, scope)
        return Unit
    }

    // Takes messages from the queue one by one until the pending count drops to zero.
    private suspend fun consumeMessages(): Any? {
        val actor = second as MessageActor
        val remaining = actor.remaining
        // The loop stops only when decrementAndGet reaches exactly zero, so a count starting at
        // zero or below would never end; at least one pending message is required.
        check(remaining.get() > 0)
        do {
            // Checked before each receive, so a cancelled actor scope stops taking further
            // messages.
            actor.scope.ensureActive()
            val onMessage = actor.onMessage
            onMessage(actor.messages.receive())
        } while (remaining.decrementAndGet() != 0)
        return Unit
    }

    private suspend fun sendUri(): Any? {
        (first as UriRequestClient).service.send(second as Uri)
        return Unit
    }

    private suspend fun runQuery(): Any? {
        return (first as QueryClient).service.query(second as QueryRequest)
    }

    // Waits one second, then reports the constraints as not met.
    private suspend fun connectWithTimeout(arg0: ProducerScope<Any?>): Any? {
        delay(1_000L)
        Logger.get().debug(NetworkConstraints.TAG, "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms")
        // trySend does not suspend; if the channel is already closed, the result is ignored.
        arg0.trySend(ConstraintsNotMet(7))
        return Unit
    }

    // Registers a listener on the controller's tracker, sends the current state and
    // keeps the producer open until it is closed.
    private suspend fun trackConstraints(scope: ProducerScope<Any?>): Any? {
        val controller = second as ConstraintController
        val listener = ControllerListener(controller, scope)
        val tracker = controller.tracker
        synchronized(tracker.lock) {
            // add returns false for a listener that is already registered, and then no state is
            // sent.
            if (tracker.listeners.add(listener)) {
                // Only the first listener reads the initial state and starts tracking; later
                // listeners reuse currentState.
                if (tracker.listeners.size == 1) {
                    tracker.currentState = tracker.readState()
                    Logger.get().debug(TrackerTags.TAG, tracker.javaClass.simpleName + ": initial state = " + tracker.currentState)
                    tracker.startTracking()
                }
                // Worked out while the lock is held, so the state sent matches the currentState
                // seen here.
                val state: ConstraintsState = if (controller.isConstrained(tracker.currentState)) {
                    ConstraintsNotMet(controller.reason())
                } else {
                    ConstraintsMet
                }
                scope.channel.trySend(state)
            }
        }
        // Suspends until the producer is closed, then runs the action built from this controller
        // and listener.
        scope.awaitClose(DeferredAction(1, controller, listener))
        return Unit
    }

    // Writes the session id to the repository's preference store.
    private suspend fun loadPreferencesSession(repository: SessionRepository, arg0: String): Any? {
        try {
            val dataStore = with(SessionRepository) { repository.context.dataStore }
            dataStore.update(PreferenceEdit(androidx.lifecycle.p_2(arg0, null, 3), null, 1))
        } catch (ex: IOException) {
            Log.w("FirebaseSessionsRepo", "Failed to update session Id: $ex")
        }
        return Unit
    }

    // Sends the latest messages of codes 2 and 1 to the service, or queues them
    // when no service is bound or delivery fails.
    private suspend fun sendLifecycleMessages(client: SessionLifecycleClient, messages: List<Message>): Any? {
        val subscribers = SessionDependencies.getSubscribers()
        // With no subscribers the messages are neither sent nor queued.
        if (subscribers.isEmpty()) {
            Log.d("SessionLifecycleClient", "Sessions SDK did not have any dependent SDKs register as dependencies. Events will not be sent.")
        } else if (subscribers.values.none { it.subscriber.isDataCollectionEnabled() }) {
            Log.d("SessionLifecycleClient", "Data Collection is disabled for all subscribers. Skipping this Event")
        } else {
            val pending = listOf(
                SessionLifecycleClient.latestMessage(client, messages, 2),
                SessionLifecycleClient.latestMessage(client, messages, 1)
            ).filterNotNull()
            for (message in pending.sortedWith(MessageOrder())) {
                // A null service means no delivery is attempted and the message is queued for
                // later.
                if (client.service != null) {
                    try {
                        Log.d("SessionLifecycleClient", "Sending lifecycle " + message.what + " to service")
                        client.service?.send(message)
                    } catch (e: RemoteException) {
                        Log.w("SessionLifecycleClient", "Unable to deliver message: " + message.what, e)
                        client.queueMessage(message)
                    }
                } else {
                    client.queueMessage(message)
                }
            }
        }
        return Unit
    }

    // Waits for the service binder, then runs the request on it.
    private suspend fun bindService(arg0: ServiceFuture, arg1: RemoteRequest): Any? {
        val binder = try {
            com.bumptech.glide.e_2.e(arg0) as IInterface
        } catch (t: Throwable) {
            // Cancellation is rethrown without logging; any other failure is logged and then
            // rethrown.
            if (t !is CancellationException) {
                Logger.get().error(RemoteWorkers.TAG, "Unable to bind to service", t)
            }
            throw t
        }
        return RemoteCalls.execute(binder, arg1)
    }

    // Reads the first stored preferences and applies a frozen copy of them.
    private suspend fun loadPreferences(arg0: PreferencesEditContinuation): Any? {
        val preferences = arg0.dataStore.data.first() as PreferenceMap
        // toMutableMap copies the entries, so changes to the new map do not reach the stored
        // values.
        val observer = Collections.unmodifiableMap(preferences.values)
        PreferencesEditContinuation.applyPreferences(arg0, PreferenceMap(observer.toMutableMap(), true))
        return Unit
    }

    // Detects the corners of the page off the main thread and stores them on the
    // currently selected page; the loading flag is set while this runs.
    private suspend fun updateCorners(viewModel: EditorViewModel2, page: PageState): Any? {
        viewModel.isLoading.value = true
        try {
            val application = viewModel.getApplication<Application>()
            val corners = withContext<IntArray?>(Dispatchers.IO,
                PageInfoLoader(viewModel, application, page, null)
            )

            if (corners != null) {
                // The index is read after detection finishes, so the corners go to the page
                // selected at that moment.
                val index = (viewModel.currentIndex.value as Number).toInt()
                val outFlow = viewModel.pages
                val currentPages = outFlow.value.toMutableList()
                // An index out of range skips the update, but success is still posted.
                if (index in currentPages.indices) {
                    val pageState = currentPages[index] as PageState
                    // The page is copied rather than changed in place, and originalCorners keeps
                    // its own array, so later edits to corners leave it unchanged.
                    currentPages[index] = pageState.copy().apply {
                        this.corners = corners
                        this.originalCorners = corners.copyOf()
                    }
                    outFlow.value = currentPages
                }

                viewModel.postState(SuccessState)
            } else {
                viewModel.postState(ErrorState("Failed to detect document corners"))
            }
        } catch (e: Exception) {
            viewModel.postState(ErrorState(e.message ?: "Failed to detect corners"))
        } finally {
            // Cleared in finally, so the flag resets on success, on a null result and on an
            // exception.
            viewModel.isLoading.value = false
        }
        return Unit
    }

    private suspend fun runPageTask(arg0: EditorViewModel2, arg1: EditorEffect): Any? {
        arg0.effects.emit(arg1)
        return Unit
    }

    // Reports progress as (index + 1, item count); returns null when there is no callback.
    private suspend fun rotatePages(arg0: Function2<Int, Int, Unit>?): Unit? {
        if (arg0 != null) {
            var index0 = label
            val collection = second as List<*>
            // For example, label 2 with 5 items reports (3, 5).
            val index = index0 + 1
            arg0.invoke(index, collection.size)
            return Unit
        }
        return null
    }

    // Downloads the file at the given address into a new .xlsx file and hands it to
    // the activity on the main thread; on failure the activity is notified instead.
    private suspend fun buildSpreadsheet(arg0: ScannerActivity, arg1: String): Any? {
        try {
            // The first five characters of a random UUID name the file, for example
            // "Scanned_XLSX_1a2b3.xlsx".
            val substring = UUID.randomUUID().toString().substring(0, 5)
            var path = ScannerActivity.createOutputFile("Scanned_XLSX".plus("_").plus(substring).plus(".xlsx"))
            val openStream = URL(arg1).openStream()
            // use closes both streams, even when the copy throws.
            openStream.use { input ->
                FileOutputStream(path).use { output ->
                    input.copyTo(output)
                }
            }
            // The activity opens the file in the editor and closes the scanner.
            withContext(Dispatchers.Main) { arg0.openConvertedFile(path) }
        } catch (e: Exception) {
            e.printStackTrace()
            // As for a failed conversion (ScanConvertCallback.onError): toast, dismiss, close.
            withContext(Dispatchers.Main) {
                android.widget.Toast.makeText(arg0, arg0.getString(com.synedor.documentreader.wordoffice.R.string.something_error), android.widget.Toast.LENGTH_SHORT).show()
                arg0.progressDialog?.dismiss()
                arg0.finish()
            }
        }
        return Unit
    }

}
