/*
 * Serves the activity's platform method channels, with one instance per channel number fixed at
 * construction. Each call is routed first by channelId, then by method name, and every branch
 * answers the Flutter side through the given result. The result is answered directly, handed to
 * PendingResults.launch along with an outgoing intent, or passed on to a static handler on
 * MainActivity. Several branches read and then clear fields on the activity, such as shared
 * content, a TV-launch flag and pending launch targets. This clearing makes those values one-shot:
 * only the first consume call after they are set sees them.
 */
package app.channel

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import calls.CallLogRecorder
import com.crowwe.app.CrowweCallForegroundService
import com.crowwe.app.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Method-channel handler for the activity's platform channels.
 *
 * [channelId] selects which channel's calls this instance serves
 * (0 = Flutterwave POS terminal … 5 = app launch, anything else = audio session).
 */
class ChannelHandler(
    val activity: MainActivity,
    val channelId: Int,
) : MethodChannel.MethodCallHandler {
    /**
     * The outer when picks a group of methods by the constructor's channelId, and the inner when
     * picks by call.method. Each path must answer result exactly once, or hand it to a callee that
     * does. Unknown method names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Channels 0 to 5 are handled here or delegated. Any other value, including negative ones,
        // falls through to MainActivity.handleAudioSessionCall.
        when (channelId) {
            0 ->
                        // ── Flutterwave POS terminal ──────────────────────────
                        when (call.method) {
                            // Launch the POS app's transaction activity with the
                            // payment request as JSON.
                            "pay" -> {
                                // The amount stays a string and is never parsed. So "1500" and
                                // "15.00" go into the payload exactly as the Dart side sent them.
                                val amount = call.argument<String>("amount")
                                // A missing amount or a whitespace-only one such as "  " is
                                // rejected before any intent is built. The return leaves
                                // onMethodCall so that result is not answered a second time.
                                if (amount.isNullOrBlank()) {
                                    result.error("bad_amount", "No amount", null)
                                    return
                                }
                                // Installed version name, with a fixed fallback label.
                                val ver =
                                    runCatching {
                                        // runCatching turns a thrown lookup into null. The elvis
                                        // operator then covers both that case and a null
                                        // versionName with the fixed fallback label.
                                        activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
                                    }.getOrNull() ?: "acme"
                                // The transaction type is always CARD.
                                val json =
                                    JSONObject()
                                        .put("amount", amount)
                                        .put("shouldPrint", call.argument<Boolean>("shouldPrint") ?: true)
                                        .put("transactionType", JSONArray(listOf("CARD")))
                                        .put("withBarCode", false)
                                        .put("appVersion", ver)
                                // The whole request travels as one JSON string in the PAY extra.
                                // For example, amount "1500" with no shouldPrint argument gives
                                // {"amount":"1500","shouldPrint":true,"transactionType":["CARD"],"withBarCode":false,"appVersion":ver}.
                                val intent =
                                    Intent("com.flutterwave.pos.TRANSACTION")
                                        .putExtra("PAY", json.toString())
                                // Each POS action uses its own request code: 7301 for parameters,
                                // 7302 for transaction and 7303 for print. The result object is
                                // passed along, so this branch does not answer it itself.
                                PendingResults.launch(activity, 7302, intent, result)
                            }

                            // Send a receipt to the POS app's print activity.
                            "print" -> {
                                // The receipt is forwarded verbatim as the RECEIPT extra. Null or
                                // blank receipts get the bad_receipt error and no activity is
                                // launched.
                                val receipt = call.argument<String>("receipt")
                                if (receipt.isNullOrBlank()) {
                                    result.error("bad_receipt", "No receipt", null)
                                    return
                                }
                                PendingResults.launch(
                                    activity,
                                    7303,
                                    Intent("com.flutterwave.pos.PRINT").putExtra("RECEIPT", receipt),
                                    result,
                                )
                            }

                            // Terminal configuration: merchant name and optional custom logo.
                            "parameters" -> {
                                // Only a null merchantName falls back to the fixed label. An empty
                                // string is sent as-is.
                                val intent =
                                    Intent("com.flutterwave.pos.PARAMETERS")
                                        .putExtra("MERCHANT_NAME", call.argument<String>("merchantName") ?: "Acme")
                                // CUSTOM_LOGO is added only for a non-blank logo. An empty or
                                // blank logo leaves the extra absent rather than sending an empty
                                // value.
                                call.argument<String>("logo")?.takeIf { it.isNotBlank() }?.let { intent.putExtra("CUSTOM_LOGO", it) }
                                PendingResults.launch(activity, 7301, intent, result)
                            }

                            // Whether any Flutterwave POS action resolves to an
                            // activity on this device.
                            "isAvailable" -> {
                                // any() stops at the first action that resolves. Each action is
                                // queried twice, plain and with CATEGORY_DEFAULT, and either match
                                // counts. A query that throws counts as not found, so the answer
                                // is always a Boolean.
                                val ok =
                                    listOf(
                                        "com.flutterwave.pos.TRANSACTION",
                                        "com.flutterwave.pos.PARAMETERS",
                                        "com.flutterwave.pos.PRINT",
                                    ).any { action ->
                                        runCatching {
                                            activity.packageManager
                                                .queryIntentActivities(Intent(action), 0)
                                                .isNotEmpty() ||
                                                activity.packageManager
                                                    .queryIntentActivities(
                                                        Intent(action).addCategory(Intent.CATEGORY_DEFAULT),
                                                        0,
                                                    ).isNotEmpty()
                                        }.getOrDefault(false)
                                    }
                                // This answers true when at least one of the three actions
                                // resolves to an activity, even if the other two do not.
                                result.success(ok)
                            }

                            // Device/POS diagnostics: device info, the activities each
                            // Flutterwave action resolves to (with exported), launcher
                            // apps matching POS/payment hints, and which known
                            // Flutterwave packages are installed.
                            "diagnostics" -> {
                                // A linked map keeps insertion order. The reply's keys therefore
                                // come out as manufacturer, model, sdk, PARAMETERS, TRANSACTION,
                                // PRINT, apps, known.
                                val pm = activity.packageManager
                                val out = linkedMapOf<String, Any>()
                                out["manufacturer"] = Build.MANUFACTURER
                                out["model"] = Build.MODEL
                                out["sdk"] = Build.VERSION.SDK_INT
                                for (action in
                                    listOf("com.flutterwave.pos.PARAMETERS", "com.flutterwave.pos.TRANSACTION", "com.flutterwave.pos.PRINT")) {
                                    // The key is the action's last segment, so
                                    // "com.flutterwave.pos.PRINT" becomes "PRINT". The value is
                                    // one string per resolving activity, an empty list when none
                                    // resolve, or a single "error: …" entry if the query throws.
                                    out[action.substringAfterLast('.')] =
                                        runCatching {
                                            pm.queryIntentActivities(Intent(action), 0).map {
                                                "${it.activityInfo.packageName}/${it.activityInfo.name} exported=${it.activityInfo.exported}"
                                            }
                                        }.getOrElse { listOf("error: ${it.message}") }
                                }
                                // POS/payment hints matched against package names.
                                val needles =
                                    listOf("flutterwave", "flw", "pos", "pay", "nibss", "terminal", "card", "emv", "horizon", "topwise", "sunmi", "aisino", "nexgo", "pax", "verifone")
                                // Launcher apps (other than this one) whose package name
                                // contains one of the hints.
                                out["apps"] =
                                    runCatching {
                                        // Only apps with a launcher entry point are listed, so
                                        // packages that have no launcher activity never appear
                                        // under apps.
                                        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                        // distinct() collapses packages that have several launcher
                                        // activities. Matching is a lowercase substring test, so
                                        // it is broad. For example, "com.example.CardReader"
                                        // matches "card", and any package containing "pay" or
                                        // "pos" also matches.
                                        pm.queryIntentActivities(launcher, 0)
                                            .map { it.activityInfo.packageName }
                                            .distinct()
                                            .filter { p ->
                                                p != activity.packageName &&
                                                    needles.any { p.lowercase().contains(it) }
                                            }
                                    }.getOrElse { listOf("error: ${it.message}") }
                                // Direct lookup of candidate Flutterwave terminal packages.
                                val candidates =
                                    listOf(
                                        "com.flutterwave.app",
                                        "com.flutterwave.pos",
                                        "com.flutterwave.baseapp",
                                        "com.flutterwave.pos.baseapp",
                                    )
                                // A candidate counts as known when getPackageInfo returns without
                                // throwing. An absent package throws and is left out, so the list
                                // may be empty.
                                out["known"] =
                                    candidates.filter { p ->
                                        runCatching { pm.getPackageInfo(p, 0) }.isSuccess
                                    }
                                // The reply map mixes value types. manufacturer and model are
                                // Strings, sdk is an Int, and every other entry is a List of
                                // Strings.
                                result.success(out)
                            }

                            else -> result.notImplemented()
                        }

            // This channel starts or stops the call foreground service.
            1 ->
                        // ── Call foreground service control ──────────────────
                        when (call.method) {
                            "start" -> {
                                // ok is false if building or starting the service throws. In that
                                // case no exception reaches the Dart side, only the Boolean.
                                val ok =
                                    runCatching {
                                        val i =
                                            Intent(activity, CrowweCallForegroundService::class.java).apply {
                                                // title and text are put only when supplied, so the
                                                // service sees those extras as absent rather than
                                                // null.
                                                call.argument<String>("title")?.let { putExtra("title", it) }
                                                call.argument<String>("text")?.let { putExtra("text", it) }
                                                // `== true` maps a missing or null argument to
                                                // false. Both flags therefore always reach the
                                                // service as explicit Booleans.
                                                putExtra("listenOnly", call.argument<Boolean>("listenOnly") == true)
                                                putExtra("screenShare", call.argument<Boolean>("screenShare") == true)
                                            }
                                        // From API 26 the foreground-start path is used. The
                                        // platform then expects the service to call
                                        // startForeground promptly. Older versions use a plain
                                        // startService.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            ContextCompat.startForegroundService(activity, i)
                                        } else {
                                            activity.startService(i)
                                        }
                                    }.isSuccess
                                result.success(ok)
                            }

                            "stop" -> {
                                // stopService runs whether or not the service is running. The Dart
                                // side always gets null, not an indication of whether anything was
                                // stopped.
                                activity.stopService(Intent(activity, CrowweCallForegroundService::class.java))
                                result.success(null)
                            }

                            else -> result.notImplemented()
                        }

            2 ->
                        // ── Form factor and share-sheet intake ───────────────
                        when (call.method) {
                            // On-device TV detection: leanback feature or TV ui-mode.
                            "isTelevision" -> {
                                // The safe cast gives null if the service is unavailable. The
                                // ui-mode test is then false, and the answer rests on the leanback
                                // feature alone.
                                val uiMode =
                                    (activity.getSystemService(android.content.Context.UI_MODE_SERVICE) as? android.app.UiModeManager)
                                        ?.currentModeType
                                val tv =
                                    uiMode == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION ||
                                        activity.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                                result.success(tv)
                            }
                            // Report the TV-launch flag, then clear it.
                            "consumeTvLaunch" -> {
                                // The current flag is answered before it is cleared. A second call
                                // returns false until the activity sets the flag again.
                                result.success(activity.isLeanbackLaunch)
                                activity.isLeanbackLaunch = false // consume once
                            }
                            "consumePendingShare" -> {
                                // Text and file paths are read together, so one reply carries
                                // both.
                                val text = activity.sharedText
                                val files = activity.sharedFilePaths
                                // Null is answered only when both text and files are absent. A
                                // leftover mime type or item count alone does not produce a reply.
                                if (text == null && files == null) {
                                    result.success(null)
                                } else {
                                    // Null files become an empty list. For example, shared text
                                    // only gives {"text":..., "files":[], ...}.
                                    result.success(
                                        mapOf(
                                            "text" to text,
                                            "files" to (files ?: emptyList<String>()),
                                            "mimeType" to activity.sharedMimeType,
                                            "attachmentCount" to activity.sharedItemCount,
                                        ),
                                    )
                                    // All four share fields are cleared after replying, including
                                    // resetting the count to 0. The next consumePendingShare
                                    // therefore answers null.
                                    activity.sharedText = null
                                    activity.sharedFilePaths = null
                                    activity.sharedMimeType = null
                                    activity.sharedItemCount = 0
                                }
                            }
                            else -> result.notImplemented()
                        }

            // This channel writes a finished call through CallLogRecorder.
            3 ->
                        // ── Completed-call ledger ────────────────────────────
                        // Records a finished call natively.
                        when (call.method) {
                            "recordCall" -> {
                                // Every argument has a default, so a call with no arguments still
                                // records an incoming call. It uses the fixed name, starts now,
                                // lasts 0 seconds and has empty ids.
                                val type = call.argument<String>("type") ?: "incoming"
                                val name = call.argument<String>("name") ?: "Acme call"
                                val startedAtMillis = call.argument<Long>("startedAtMillis") ?: System.currentTimeMillis()
                                val durationSeconds = call.argument<Int>("durationSeconds") ?: 0
                                val chatId = call.argument<String>("chatId") ?: ""
                                val otherUserId = call.argument<String>("otherUserId") ?: ""
                                // Whatever CallLogRecorder.record returns is answered as-is
                                // through result.success.
                                val ok = CallLogRecorder.record(activity, type, name, startedAtMillis, durationSeconds, chatId, otherUserId)
                                result.success(ok)
                            }
                            else -> result.notImplemented()
                        }

            // The whole telecom channel, including unknown method names, is left to
            // MainActivity.handleTelecomCall.
            4 ->
                        // ── Telecom ──────────────────────────────────────────
                        MainActivity.handleTelecomCall(activity, call, result)

            5 ->
                        // ── App launch ───────────────────────────────────────
                        // Pending chat id / app link, each handed out once.
                        when (call.method) {
                            "consumeInitialChatId" -> {
                                // The Dart side gets an empty string, never null, when no chat id
                                // is pending. The field is cleared, so a repeat call answers "".
                                val id = activity.pendingMissedChatId ?: ""
                                activity.pendingMissedChatId = null
                                result.success(id)
                            }
                            // Same as consumeInitialChatId, for a pending app link.
                            "consumeInitialAppLink" -> {
                                // The pending link is read and then nulled, so only the first call
                                // after it is set sees the URL. Later calls answer "".
                                val url = activity.pendingAppLinkUrl ?: ""
                                activity.pendingAppLinkUrl = null
                                result.success(url)
                            }
                            else -> result.notImplemented()
                        }

            else -> MainActivity.handleAudioSessionCall(activity, call, result)
        }
    }
}
