package common

import android.content.Context
import android.net.Uri
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

object FileMapper {
    /** Maps the file behind a file: or content: [uri] read-only; null when it cannot be opened. */
    fun mapReadOnly(context: Context, uri: Uri): ByteBuffer? =
        try {
            if (uri.scheme == "file") FileInputStream(uri.path).use { map(it) }
            else context.contentResolver.openFileDescriptor(uri, "r")?.use { map(FileInputStream(it.fileDescriptor)) }
        } catch (e: IOException) {
            null
        }

    private fun map(stream: FileInputStream) = stream.channel.let { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }
}
