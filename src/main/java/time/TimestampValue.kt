/*
 * Converts between millisecond clock time and seconds plus nanos: 1500 ms becomes 1 s and
 * 500,000,000 ns, and toDate turns that back into 1500 ms, dropping any sub-millisecond nanos.
 */
package time

import java.util.Date

/** A point in time in seconds and nanoseconds since the epoch. */
class TimestampValue(val seconds: Long, val nanos: Int) {
    fun toDate() = Date(seconds * 1000 + nanos / 1_000_000)

    companion object {
        fun now() = System.currentTimeMillis().let { TimestampValue(it / 1000, (it % 1000).toInt() * 1_000_000) }
    }
}
