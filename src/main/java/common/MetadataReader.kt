package common

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Finds the emoji metadata of an OpenType font: the `Emji` entry of its `meta` table. */
object MetadataReader {
    private const val META = 0x6D657461 // "meta"
    private const val EMJI = 0x456D6A69 // "Emji"

    fun read(buffer: ByteBuffer): ByteBuffer {
        val b = buffer.duplicate().order(ByteOrder.BIG_ENDIAN)
        // Table directory: 12-byte header with numTables at 4, then 16-byte records (tag, checksum, offset, length).
        val meta = b.getInt(record(b, 12, b.getShort(4).toInt() and 0xffff, 16, META) + 8)
        // meta table: version, flags, reserved, dataMapsCount, then 12-byte maps (tag, offset from the table, length).
        val map = record(b, meta + 16, b.getInt(meta + 12), 12, EMJI)
        b.position(meta + b.getInt(map + 4))
        b.limit(b.position() + b.getInt(map + 8))
        return b.slice()
    }

    private fun record(b: ByteBuffer, start: Int, count: Int, size: Int, tag: Int) =
        (0 until count).map { start + it * size }.firstOrNull { b.getInt(it) == tag } ?: throw IOException("Cannot read metadata.")
}
