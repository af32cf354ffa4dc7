/*
 * Creates a Typeface from the file of the first font whose resultCode is zero; the companion holds
 * one shared instance.
 */
package typeface

import android.content.Context
import android.graphics.Typeface
import emoji.FontInfo

class TypefaceFactory {
    /** Builds a typeface from the first font that was found; null when none can be read. */
    fun createTypeface(context: Context, fonts: Array<FontInfo>, style: Int): Typeface? {
        // An empty array, or one where every font has a nonzero code, returns null before any file
        // is read.
        val font = fonts.firstOrNull { it.resultCode == 0 } ?: return null
        return try {
            Typeface.createFromFile(font.uri.path)
        } catch (e: RuntimeException) {
            null
        }
    }

    companion object {
        val impl = TypefaceFactory()
    }
}
