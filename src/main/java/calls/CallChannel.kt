package calls

import descriptors.MethodSpec

/** A channel to the server: opens a call of a method, which streams its responses to a listener. */
fun interface CallChannel {
    fun newCall(method: MethodSpec): Call

    interface Call {
        fun start(listener: Listener)

        fun sendMessage(message: Any?)

        fun halfClose()
    }

    interface Listener {
        fun onMessage(message: Any?)

        fun onClose(error: Exception?)
    }
}
