/*
 * Runs work on the main thread, either posting it or waiting for it to finish. When the caller is
 * already on the main thread, the work runs inline, so the blocking variant never waits on itself.
 */
package com.mibevo.LmiUi

import android.os.Handler
import android.os.Looper
import java.util.concurrent.FutureTask
import kotlin.concurrent.thread

private val handler = Handler(Looper.getMainLooper())

fun runOnMainThread(runnable: Runnable) {
    if (handler.looper.isCurrentThread) {
        runnable.run()
    } else {
        handler.post(runnable)
    }
}

fun runOnMainThreadBlocking(runnable: Runnable) {
    if (handler.looper.isCurrentThread) {
        runnable.run()
    } else {
        val task = FutureTask<Any?>(runnable, null)
        handler.post(task)
        // get() waits until the main thread has run the task, and rethrows anything it threw
        // wrapped in ExecutionException.
        task.get()
    }
}

/* Called from native code: 0 runs the callback on the main thread, 1 on a new thread; both wait for it. */
@Suppress("Unused")
private fun runOnThreadBlockingNative(threadType: Int, function: Long, userData: Long) {
    when (threadType) {
        0 -> runOnMainThreadBlocking { onThreadCallbackNative(function, userData) }
        1 -> thread { onThreadCallbackNative(function, userData) }.join()
    }
}

private external fun onThreadCallbackNative(function: Long, userData: Long)
