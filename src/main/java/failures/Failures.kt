package failures

object Failures {
    /** The throwable as a failure value. */
    fun of(t: Throwable): Any = Result.failure<Any?>(t)
}
