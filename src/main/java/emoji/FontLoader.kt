package emoji

import android.content.Context
import android.net.Uri
import android.provider.FontsContract
import core.EmojiMetadataRepo
import java.io.File

interface LoaderCallback {
    fun onLoaded(repo: EmojiMetadataRepo)

    fun onFailed(error: Throwable)
}

/** A fetched font: its uri and a [FontsContract.Columns] result code. */
class FontInfo(val uri: Uri, val resultCode: Int)

/** Loads the emoji font from [font] and reports to [callback], which [cleanUp] drops once reported. */
class FontLoader(val context: Context, val font: File, var callback: LoaderCallback?) {
    val lock = Any()

    fun fetchFontInfo() = FontInfo(Uri.fromFile(font), if (font.isFile) FontsContract.Columns.RESULT_CODE_OK else FontsContract.Columns.RESULT_CODE_FONT_NOT_FOUND)

    fun cleanUp() = synchronized(lock) { callback = null }
}
