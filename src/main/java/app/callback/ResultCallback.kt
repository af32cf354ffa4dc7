package app.callback

import android.util.Log

/**
 * Completion of a call to Dart. Kinds 0 (webview) and 1 (geocoding) answer the removeStrongReference
 * call for identifier [value] and log a failure; kind 7 ignores the outcome.
 */
class ResultCallback(val value: Any?, val kind: Int) : (Result<Any?>) -> Unit {
    constructor(kind: Int) : this(null, kind)

    override fun invoke(result: Result<Any?>) {
        if (kind != 7) {
            result.exceptionOrNull()?.let { Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $value", it) }
        }
    }
}
