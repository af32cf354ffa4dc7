package app.callback

/** An error reply from or to Dart: code, message and details. */
class FlutterError(val code: String, message: String?, val details: Any?) : RuntimeException(message)

object PigeonErrors {
    fun failure(code: String, message: String?, details: Any?): Result<Any?> = Result.failure(FlutterError(code, message, details))
}
