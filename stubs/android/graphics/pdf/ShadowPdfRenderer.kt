// Stand-in for the platform PdfRenderer, which Robolectric does not shadow: reads and renders pages with PDFBox.
package android.graphics.pdf

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import java.io.FileInputStream
import kotlin.math.min

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    lateinit var document: PDDocument

    /** Reads the whole document from [input]; bytes that are not a PDF throw IOException. */
    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getPageCount() = document.numberOfPages

    /**
     * Opens any index even while another page is open, whereas the platform PdfRenderer throws
     * IllegalStateException in that case.
     */
    @Implementation
    fun openPage(index: Int): PdfRenderer.Page =
        PdfRenderer.Page::class.java.getDeclaredConstructor(PdfRenderer::class.java, Int::class.java)
            .apply { isAccessible = true }
            .newInstance(null, index)
            .also { Shadow.extract<ShadowPage>(it).let { page -> page.document = document; page.index = index } }

    @Implementation
    fun close() = document.close()
}

/** A page: size in points; rendering draws it into a bitmap at the matrix scale. */
@Implements(PdfRenderer.Page::class)
class ShadowPage {
    lateinit var document: PDDocument
    var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer?, index: Int) {}

    @Implementation
    fun getWidth() = document.getPage(index).cropBox.width.toInt()

    @Implementation
    fun getHeight() = document.getPage(index).cropBox.height.toInt()

    /**
     * Uses only the matrix's x scale and ignores clip and mode, whereas the platform applies the
     * whole transform and clip.
     */
    @Implementation
    fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
        val values = FloatArray(9).also { it[0] = 1f }
        transform?.getValues(values)
        val image = PDFRenderer(document).renderImage(index, values[0])
        val w = min(image.width, bitmap.width)
        val h = min(image.height, bitmap.height)
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h)
    }

    @Implementation
    fun close() {}
}
