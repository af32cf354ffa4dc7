// Stand-in for the media player's Log and Util (minified o1): warning log and xs:dateTime parsing.
package o1

import android.util.Log
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField

object a_2 {
    fun q(tag: String, msg: String) = Log.w(tag, msg)
}
object D_2 {
    /** Epoch ms of an xs:dateTime; no zone means UTC. */
    fun S(value: String?): Long =
        try {
            // Unlike the media player's xs:dateTime pattern, which requires seconds, ISO_DATE_TIME
            // also accepts times without them.
            val t = DateTimeFormatter.ISO_DATE_TIME.parse(value)
            val zone = if (t.isSupported(ChronoField.OFFSET_SECONDS)) ZoneOffset.from(t) else ZoneOffset.UTC
            LocalDateTime.from(t).toInstant(zone).toEpochMilli()
        } catch (e: RuntimeException) {
            throw l1.G_2("Invalid date/time format: $value")
        }
}
