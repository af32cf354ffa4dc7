package emoji

import android.content.Context
import android.net.Uri
import core.EmojiMetadataRepo
import java.io.File

interface LoaderCallback {
    fun onLoaded(repo: EmojiMetadataRepo)

    fun onFailed(error: Throwable)
}

/** A fetched font: its uri and a font-provider result code (0 found, 1 not found). */
class FontInfo(val uri: Uri, val resultCode: Int)

/** Loads the emoji font from [font] and reports to [callback], which [cleanUp] drops once reported. */
class FontLoader(val context: Context, val font: File, var callback: LoaderCallback?) {
    val lock = Any()

    fun fetchFontInfo() = FontInfo(Uri.fromFile(font), if (font.isFile) 0 else 1)

    fun cleanUp() = synchronized(lock) { callback = null }
}
