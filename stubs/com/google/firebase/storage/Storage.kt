// Stand-in for minified Firestore task listeners: run a streaming call and pass outcomes on to a task source.
package com.google.firebase.storage

import calls.CallChannel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import datastore.RpcChannel

/** Once the call is open: sends [request], collects every response, then completes [source] with them. */
class r_2(val channel: RpcChannel, val source: TaskCompletionSource<Any?>, val request: Any?) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        task.exception?.let { return source.setException(it) }
        val call = task.result as CallChannel.Call
        val responses = ArrayList<Any?>()
        call.start(object : CallChannel.Listener {
            override fun onMessage(message: Any?) { responses.add(message) }

            override fun onClose(error: Exception?) = if (error == null) source.setResult(responses) else source.setException(error)
        })
        call.sendMessage(request)
        call.halfClose()
    }
}

class o_2(val kind: Int, val source: TaskCompletionSource<Any?>) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) = source.setResult(result)
}

class p_2(val kind: Int, val source: TaskCompletionSource<Any?>) : OnFailureListener {
    override fun onFailure(e: Exception) = source.setException(e)
}
