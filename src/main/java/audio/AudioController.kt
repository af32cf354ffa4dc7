package audio

import android.os.Handler

/** Audio set-up; replies to Dart go through [mainHandler]. */
class AudioController(val mainHandler: Handler)
