package core

import android.graphics.Typeface
import java.nio.ByteBuffer

class EmojiMetadataRepo(val typeface: Typeface, val metadata: ByteBuffer)
