/*
 * Turns a raw reply from a Dart message channel into a Kotlin Result and passes it to a callback
 * stored as Any. Kind only picks the channel name shown in the connection error text.
 */
package webview

import app.callback.PigeonErrors

/**
 * Decodes Dart's reply to a message sent on the channel of [kind] and hands the outcome to [callback]:
 * no reply is a connection error, a list of three is an error (code, message, details), else success.
 */
class ReplyHandler(val callback: Any?, val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(reply: Any?) {
        val result =
            if (reply !is List<*>) {
                // Any reply that is not a list, null included, counts as a connection error. A
                // kind with no entry in CHANNELS prints as null in the message.
                PigeonErrors.failure("channel-error", "Unable to establish connection on channel: '${CHANNELS[kind]}'.", "")
            } else if (reply.size > 1) {
                // Example: ["bad", "oops", null] gives a failure with code bad, message oops and
                // null details.
                PigeonErrors.failure(reply[0] as String, reply[1] as String?, reply[2])
            } else {
                // An empty or one-element list means success with a null value; its element is
                // ignored.
                Result.success(null)
            }
        (callback as (Result<Any?>) -> Unit)(result)
    }

    private companion object {
        const val WEBVIEW = "dev.flutter.pigeon.webview_flutter_android."
        /**
         * Maps each kind to its full channel name; channels of several plugins share this one
         * table.
         */
        val CHANNELS =
            mapOf(
                5 to WEBVIEW + "PigeonInternalInstanceManager.removeStrongReference",
                8 to WEBVIEW + "WebViewClient.onReceivedHttpError",
                12 to "dev.flutter.pigeon.camera_android_camerax.CaptureRequestKey.pigeon_newInstance",
                14 to "dev.flutter.pigeon.geocoding_android.PigeonInternalInstanceManager.removeStrongReference",
                15 to WEBVIEW + "WebViewClient.onReceivedRequestError",
                18 to WEBVIEW + "WebViewClient.onFormResubmission",
                19 to WEBVIEW + "WebViewClient.onReceivedSslError",
            )
    }
}
