package com.crowwe.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import app.channel.ChannelHandler
import app.channel.PendingResults
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

class MainActivity : FlutterActivity() {
    // Launch state, each read once by ChannelHandler.
    var isLeanbackLaunch = false
    var sharedText: String? = null
    var sharedMimeType: String? = null
    var sharedItemCount = 0
    var sharedFilePaths: List<String>? = null
    var pendingMissedChatId: String? = null
    var pendingAppLinkUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A rebuilt activity or a relaunch from recents must not replay the launch intent.
        if (savedInstanceState == null && intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY == 0) takeIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        takeIntent(intent)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        CHANNELS.forEachIndexed { id, name ->
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, name).setMethodCallHandler(ChannelHandler(this, id))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!PendingResults.onActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    private fun takeIntent(i: Intent) {
        if (i.hasCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)) isLeanbackLaunch = true
        if (i.action == Intent.ACTION_SEND || i.action == Intent.ACTION_SEND_MULTIPLE) {
            @Suppress("DEPRECATION")
            val uris =
                if (i.action == Intent.ACTION_SEND) listOfNotNull(i.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
                else i.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM).orEmpty()
            sharedText = i.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
            sharedMimeType = i.type
            sharedItemCount = uris.size
            sharedFilePaths = if (uris.isEmpty()) null else uris.mapIndexedNotNull { n, u -> copyShared(n, u) }
        }
        i.getStringExtra(EXTRA_MISSED_CHAT_ID)?.let { pendingMissedChatId = it }
        if (i.action == Intent.ACTION_VIEW && i.data?.scheme in listOf("http", "https")) pendingAppLinkUrl = i.dataString
    }

    // Copies a shared content Uri into cacheDir/shared/<n>_<name>; a file Uri is used where it is.
    private fun copyShared(n: Int, u: Uri): String? {
        if (u.scheme == "file") return u.path
        val name =
            contentResolver.query(u, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: "item"
        val f = File(cacheDir, "shared/${n}_${name.substringAfterLast('/')}").apply { parentFile!!.mkdirs() }
        contentResolver.openInputStream(u)?.use { input -> f.outputStream().use { input.copyTo(it) } } ?: return null
        return f.path
    }

    companion object {
        const val EXTRA_MISSED_CHAT_ID = "missedChatId"

        /** Method channel names; the index is the ChannelHandler id. */
        val CHANNELS =
            listOf("crowwe/pos", "crowwe/call_service", "crowwe/device", "crowwe/call_log", "crowwe/telecom", "crowwe/launch", "crowwe/audio_session")

        // No method of these channels is known yet, so every call is answered notImplemented.
        fun handleTelecomCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) = result.notImplemented()

        fun handleAudioSessionCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) = result.notImplemented()
    }
}
