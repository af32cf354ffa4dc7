/*
 * Declares a listener for capture outcomes, a wrapper that holds one, and a Task continuation
 * whose kind picks one of two ways to turn the input task's result into a value.
 */
package support

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import calls.CallChannel
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import descriptors.MethodSpec
import proto.AggregationResponseMessage

/** Receives the outcome of captures. */
interface CaptureListener {
    fun onCaptureCompleted(session: CameraCaptureSession?, request: CaptureRequest?, result: TotalCaptureResult?)

    fun onCaptureFailed(session: CameraCaptureSession?, request: CaptureRequest?, failure: CaptureFailure?)
}

/** Capture callback whose events reach [callback] on an executor (CallbackTask 0 and 1). */
class CaptureCallbackWrapper(val callback: CaptureListener)

/**
 * Kind 2: opens a call of the method [arg] on the channel the task gives, as a Task of that call.
 * Kind 1: maps the server's responses to values keyed by the original aliases ([arg] maps the generated ones).
 */
class TaskContinuation(val kind: Int, val target: Any, val arg: Any?) : Continuation<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Any?>): Any? {
        // A failed input task fails the continuation with the same exception before either kind
        // reads the result.
        task.exception?.let { throw it }
        if (kind == 2) return Tasks.forResult((task.result as CallChannel).newCall(arg as MethodSpec))
        // Every kind other than 2 takes this path and treats arg as the alias map.
        val aliases = arg as Map<String, String?>
        // Example: responses {a1: 3} and {a2: 5} with aliases a1→count and a2→total give {count:
        // 3, total: 5}. A key missing from the map becomes null, and when an alias repeats, the
        // later value wins.
        return (task.result as List<*>).flatMap { (it as AggregationResponseMessage).result.entries }.associate { aliases[it.key] to it.value }
    }
}
