// Stand-in for Play services' Task: completes once, then runs each listener on its executor.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

fun interface Continuation<T, R> {
    fun then(task: Task<T>): R
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

/**
 * Has no cancellation and no isComplete or isSuccessful, unlike the Play services Task.
 */
@Suppress("UNCHECKED_CAST")
open class Task<T> {
    private val lock = Object()
    private var complete = false
    private var value: T? = null
    private val listeners = ArrayList<Runnable>()
    var exception: Exception? = null
        private set
    /**
     * A failed task throws IllegalStateException here, where Play services throws
     * RuntimeExecutionException, and an unfinished task gives null instead of throwing
     * IllegalStateException.
     */
    val result: T
        get() = exception?.let { throw IllegalStateException(it) } ?: value as T

    internal fun complete(result: T?, error: Exception?): Boolean {
        val waiting =
            synchronized(lock) {
                if (complete) return false
                complete = true
                value = result
                exception = error
                lock.notifyAll()
                ArrayList(listeners).also { listeners.clear() }
            }
        waiting.forEach { it.run() }
        return true
    }

    internal fun await(): T {
        synchronized(lock) { while (!complete) lock.wait() }
        exception?.let { throw ExecutionException(it) }
        return value as T
    }

    private fun listen(executor: Executor, listener: Runnable): Task<T> {
        synchronized(lock) {
            if (!complete) {
                listeners.add { executor.execute(listener) }
                return this
            }
        }
        executor.execute(listener)
        return this
    }

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<T>) = listen(executor) { listener.onComplete(this) }

    fun addOnSuccessListener(listener: OnSuccessListener<in T>) = listen(MAIN) { if (exception == null) listener.onSuccess(value as T) }

    fun addOnFailureListener(listener: OnFailureListener) = listen(MAIN) { exception?.let { listener.onFailure(it) } }

    fun <R> continueWith(executor: Executor, continuation: Continuation<T, R>): Task<R> {
        val source = TaskCompletionSource<R>()
        listen(executor) {
            try {
                source.setResult(continuation.then(this))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    fun continueWithTask(executor: Executor, continuation: Continuation<T, *>): Task<Any?> {
        val source = TaskCompletionSource<Any?>()
        listen(executor) {
            try {
                val next = continuation.then(this) as Task<Any?>
                next.listen(DIRECT) { source.task.complete(next.value, next.exception) }
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    private companion object {
        val MAIN = Executor { Handler(Looper.getMainLooper()).post(it) }
        val DIRECT = Executor { it.run() }
    }
}

class TaskCompletionSource<T> {
    val task = Task<T>()

    fun setResult(result: T) = check(task.complete(result, null)) { "Task is already complete" }

    fun setException(e: Exception) = check(task.complete(null, e)) { "Task is already complete" }

    fun trySetResult(result: T) = task.complete(result, null)
}

object Tasks {
    fun <T> await(task: Task<T>): T {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Must not be called on the main application thread" }
        return task.await()
    }

    fun <T> forResult(result: T) = TaskCompletionSource<T>().also { it.setResult(result) }.task

    fun <T> forException(e: Exception) = TaskCompletionSource<T>().also { it.setException(e) }.task
}
