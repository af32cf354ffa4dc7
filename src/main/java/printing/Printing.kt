/*
 * Collects a rasterised print job's output: each page runnable appends itself to the job's list
 * when run, and the done runnable marks the job ended and records its error.
 */
package printing

import android.content.Context
import java.nio.ByteBuffer

/** A print job's rasterising: its pages arrive in order on the main thread, then the end ([error] null when every page was rendered). */
class PdfRasterJob(val context: Context) {
    val pages = ArrayList<PageReadyRunnable>()
    var ended = false
    var error: String? = null
}

/** One rendered page: ARGB_8888 [pixels] of [width] x [height]. */
class PageReadyRunnable(val job: PdfRasterJob, val pixels: ByteBuffer, val width: Int, val height: Int) : Runnable {
    override fun run() {
        // Pages land in the order their runnables run, so posting them in page order keeps the
        // list in page order.
        job.pages.add(this)
    }
}

class RasterDoneRunnable(val job: PdfRasterJob, val error: String?, val kind: Int) : Runnable {
    override fun run() {
        job.ended = true
        job.error = error
    }
}
