package com.crowwe.app

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.dispatch.TaskRunner

/** Rings the default ringtone in a loop until stopped, or until the timeout (extra "timeoutMs", default 60 s). */
class CrowweIncomingCallRingtoneService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (player == null) {
            player =
                MediaPlayer().apply {
                    setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
                    setDataSource(this@CrowweIncomingCallRingtoneService, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
                    isLooping = true
                    prepare()
                    start()
                }
        }
        // A new start restarts the timeout; TaskRunner case 28 stops the service.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(TaskRunner(this, 28), intent?.getLongExtra("timeoutMs", 60_000L) ?: 60_000L)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        player?.run { stop(); release() }
        player = null
        super.onDestroy()
    }
}
