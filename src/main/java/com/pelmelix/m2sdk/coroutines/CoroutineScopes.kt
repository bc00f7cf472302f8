/*
 * Holds process-wide coroutine scopes, each with its own dispatcher, SupervisorJob and name, plus
 * helpers that launch work into them. launchCollection, launchAsyncTask and launchSingleThread
 * create lazy jobs and queue them on an unlimited channel. A consumer running in the same scope
 * starts and joins each queued job in turn, so jobs on one channel run one at a time in the order
 * they were sent. The runLocked helpers launch at once and rely on the caller's Mutex instead.
 * Each queued job repeats its block until cancelled, so every job queued behind it waits until
 * then.
 */
package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex

private val exceptionHandlerKey: CoroutineExceptionHandler.Key =
    CoroutineExceptionHandler.Key

private val loggingHandler = LoggingExceptionHandler(exceptionHandlerKey)
private val stackTraceHandler = StackTraceExceptionHandler(exceptionHandlerKey)

/**
 * Runs on one dedicated thread, so its coroutines never execute in parallel with each other.
 */
val singleThreadScope = CoroutineScope(
    newSingleThreadContext("singleThreadContextLocation") + SupervisorJob() + loggingHandler
)

private val collectionScope = CoroutineScope(
    Dispatchers.Default + SupervisorJob()
        + CoroutineName("scopeCollection") + loggingHandler
)

fun getCollectionScope(): CoroutineScope {
    return collectionScope
}

private val mnsiScope = CoroutineScope(
    Dispatchers.Default + SupervisorJob()
        + CoroutineName("scopeMNSI") + loggingHandler
)


private val ndtScope = CoroutineScope(
    Dispatchers.IO + SupervisorJob()
        + CoroutineName("scopeNDT") + loggingHandler
)

private val transmissionScope = CoroutineScope(
    Dispatchers.Default + SupervisorJob()
        + CoroutineName("scopeTransmission") + loggingHandler
)

/**
 * The SupervisorJob keeps a failing child from cancelling this scope and the channel consumer
 * launched in it.
 */
private val asyncTaskScope = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineName("scopeAsyncTask") + loggingHandler)

private val errorScope = CoroutineScope(Dispatchers.IO + CoroutineName("scopeError") + stackTraceHandler)

private val noSignalScope = CoroutineScope(
    Dispatchers.Default + SupervisorJob()
        + CoroutineName("scopeNoSignal") + loggingHandler
)

// Channels which can be used to enforce order in the execution of jobs
// Thus, the production of events can be ordered, and the order of execution of the events by the consumers is guaranteed
private val mnsiChannel: Channel<Job> = Channel<Job>(Int.MAX_VALUE).also { channel ->
    mnsiScope.launch {
        for (job in channel) {
            // join starts the lazy job and suspends until it completes, so the next job is not
            // started before this one ends.
            job.join()
        }
    }
}

private val singleThreadChannel: Channel<Job> = Channel<Job>(Int.MAX_VALUE).also { channel ->
    singleThreadScope.launch {
        for (job in channel) {
            job.join()
        }
    }
}

private val asyncTaskChannel: Channel<Job> = Channel<Job>(Int.MAX_VALUE).also { channel ->
    asyncTaskScope.launch {
        for (job in channel) {
            job.join()
        }
    }
}

private val ndtChannel: Channel<Job> = Channel<Job>(Int.MAX_VALUE).also { channel ->
    ndtScope.launch {
        for (job in channel) {
            job.join()
        }
    }
}

/**
 * Returns right after launching. The block runs inside the receiver's withLock call in the
 * transmission scope, so callers sharing one Mutex are serialised there.
 */
internal fun Mutex.runLockedTransmission(block: suspend CoroutineScope.() -> Unit): Unit {
    transmissionScope.launch {
        with(this@runLockedTransmission) {
            withLock("Transmission", owner = null) {
                block()
            }
        }
    }
}

fun launchCollection(block: suspend CoroutineScope.() -> Unit): Unit {
    val job = mnsiScope.launch(start = CoroutineStart.LAZY) {
        withContext(CoroutineName("collectionCoroutine")) {
            try {
                // The block is called again and again; only cancellation ends the loop. Catching
                // CancellationException lets the job complete, so the consumer's join returns and
                // the next queued job starts.
                while (isActive) {
                    block()
                }
            } catch (_: CancellationException) {
                // The job has been cancelled, the next job in the channel can proceed
            }
        }
    }

    // The channel's capacity is Int.MAX_VALUE, which makes it unlimited, so trySend does not fail
    // for lack of space; its result is ignored. The job stays unstarted until the consumer reaches
    // it.
    mnsiChannel.trySend(element = job)
}

fun launchAsyncTask(block: suspend CoroutineScope.() -> Unit): Unit {
    val job = asyncTaskScope.launch(start = CoroutineStart.LAZY) {
        withContext(CoroutineName("AsyncTaskCoroutine")) {
            try {
                while (isActive) {
                    block()
                }
            } catch (_: CancellationException) {
                // The job has been cancelled, the next job in the channel can proceed
            }
        }
    }

    asyncTaskChannel.trySend(element = job)
}

/**
 * Same pattern as runLockedTransmission, using the no-signal scope and its own lock name.
 */
fun Mutex.runLockedNoSignal(block: suspend CoroutineScope.() -> Unit) {
    noSignalScope.launch {
        with(this@runLockedNoSignal) {
            withLock("NoSignalMutex", owner = null) {
                block()
            }
        }
    }
}

fun launchSingleThread(block: suspend CoroutineScope.() -> Unit): Job {
    val job = singleThreadScope.launch(start = CoroutineStart.LAZY) {
        withContext(CoroutineName("singleThreadJobCoroutine")) {
            try {
                while (isActive) {
                    block()
                }
            } catch (_: CancellationException) {
                // The job has been cancelled, the next job in the channel can proceed
            }
        }
    }


    singleThreadChannel.trySend(element = job)

    // The returned job is the caller's handle to cancel the loop, which is what frees the
    // single-thread queue for the next job.
    return job
}
