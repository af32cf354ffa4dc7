/*
 * Drives MainActivity under Robolectric from a script. Each line goes to the activity controller,
 * the shadow application, the package manager or the Dart executor; then the main looper is
 * drained and every change is printed. State carried from line to line is the last intent started
 * for a result, the last service intent, the services built so far and how many notifications were
 * already printed. play parses the lines, and report drains the shadows' queues of started
 * activities, services and notifications. The helpers turn JSON into Intents and into plain Kotlin
 * maps and lists.
 */
package com.crowwe.app

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.graphics.pdf.ShadowPage
import android.graphics.pdf.ShadowPdfRenderer
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Runs MainActivity as the host would and plays the Dart side from the file named by -Dcalls.
 * Each line is one of:
 *   CHANNEL METHOD [JSON arguments]        a method call from Dart
 *   intent {"action","categories","data","type","extras","streams"}   a new intent for the activity
 *   result CODE [JSON extras]              the last activity started for a result returns
 *   service                                the last service asked for starts
 *   grant PERMISSION                       the user grants a runtime permission
 *   app PACKAGE ACTION...                  an app is installed whose activity takes those actions
 * Lines starting with # are skipped. Everything the app does in answer is printed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPage::class])
class Start {
    /**
     * Read on each access, so it is always the application of the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Services built by "service" lines, kept so report can notice the ones that stopped
     * themselves.
     */
    private val services = ArrayList<Service>()
    /**
     * Set by report; a later "result" line answers this intent, and is given null if none was
     * started yet.
     */
    private var lastForResult: Intent? = null
    private var lastService: Intent? = null
    /**
     * The number of notifications already printed; report prints only those past this index, so
     * each one appears once.
     */
    private var printedNotifications = 0

    @Test
    fun play() {
        // setup() moves the activity through create, start and resume, as a launcher would.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        val activity = controller.get()
        // As on a device, starting an activity that no app takes fails.
        shadowOf(app).checkActivities(true)
        // Dart calls are injected here, and what the app sends back is read from its sent list
        // after each line.
        val messenger = activity.flutterEngine!!.dartExecutor
        // Lines are trimmed before the blank and "#" checks, so indented comment lines are skipped
        // too.
        for (line in File(System.getProperty("calls")).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            // Splits at the first run of whitespace: "result -1 {}" gives word result and rest "-1
            // {}"; a one-word line gets an empty rest.
            val (word, rest) = line.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "" } }
            when (word) {
                "intent" -> controller.newIntent(intent(JSONObject(rest)))
                "result" -> {
                    // Extras default to "{}", so "result 0" returns a data Intent with no extras.
                    val (code, extras) = rest.split(Regex("\\s+"), 2).let { it[0] to it.getOrElse(1) { "{}" } }
                    val data = Intent()
                    // Every extra is stored as its toString text, so numbers and nested values
                    // arrive as strings.
                    plain(JSONObject(extras)).forEach { (k, v) -> data.putExtra(k, v.toString()) }
                    shadowOf(activity).receiveResult(lastForResult, code.toInt(), data)
                }
                "grant" -> shadowOf(app).grantPermissions(rest)
                "app" -> install(rest.split(Regex("\\s+")))
                "service" -> {
                    // Needs an earlier line to have started a service with an explicit component;
                    // otherwise !! throws.
                    val intent = lastService!!
                    @Suppress("UNCHECKED_CAST")
                    val cls = Class.forName(intent.component!!.className) as Class<Service>
                    // Each "service" line builds a new instance and runs create, then startCommand
                    // with flags 0 and start id 1.
                    services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get())
                }
                else -> {
                    // Any other first word is a channel name: "c m {\"x\":1}" calls method m on
                    // channel c with the map {x=1}, and a line without JSON passes null arguments.
                    val (method, args) = rest.split(Regex("\\s+"), 2).let { it[0] to it.getOrNull(1) }
                    // Replies go to printer, so each call's success, error or not-implemented
                    // outcome is printed under its line.
                    messenger.handleMessageFromDart(word, MethodCall(method, args?.let { plain(JSONObject(it)) }), printer)
                }
            }
            // Running all work queued on the main looper first lets posted tasks and replies
            // finish before report reads the shadows.
            shadowOf(Looper.getMainLooper()).idle()
            report(activity)
            messenger.sent.forEach { println("  to Dart on ${it.first}: ${it.second}") }
            // Cleared so the next line prints only the messages it caused.
            messenger.sent.clear()
        }
    }

    private val printer =
        object : MethodChannel.Result {
            override fun success(result: Any?) = println("  reply: $result")

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = println("  error: $errorCode $errorMessage $errorDetails")

            override fun notImplemented() = println("  not implemented")
        }

    private fun report(activity: Activity) {
        val shadow = shadowOf(activity)
        while (true) {
            // Drains every activity started for a result since the last line; only the last one is
            // kept for a later "result".
            val started = shadow.nextStartedActivityForResult ?: break
            lastForResult = started.intent
            println("  activity started: ${started.intent.action} ${extras(started.intent)} request ${started.requestCode}")
        }
        while (true) {
            val started = shadowOf(app).nextStartedService ?: break
            lastService = started
            println("  service started: ${started.component?.className} ${extras(started)}")
        }
        // The break inside the elvis ends the loop once no stopped service is left.
        while (true) println("  service stopped: ${(shadowOf(app).nextStoppedService ?: break).component?.className}")
        services.filter { shadowOf(it).isStoppedBySelf }.forEach { println("  service stopped itself: ${it.javaClass.name}") }
        // Dropped after printing, so a service that stopped itself is reported only once.
        services.removeAll { shadowOf(it).isStoppedBySelf }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Example: 3 notifications after the last line and 5 now prints only the last 2.
        notifications.drop(printedNotifications).forEach {
            println("  notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        printedNotifications = notifications.size
    }

    /**
     * Registers a package and one exported activity named after it, Main, which resolves each
     * listed action. Actions are used verbatim, so they must be full action strings.
     */
    private fun install(words: List<String>) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = words[0] })
        val info = ActivityInfo().apply { packageName = words[0]; name = "${words[0]}.Main"; exported = true }
        words.drop(1).forEach { pm.addResolveInfoForIntent(Intent(it), ResolveInfo().apply { activityInfo = info }) }
    }

    /**
     * Keys are sorted so extras print in a stable order; an intent with no extras prints an empty
     * map.
     */
    private fun extras(intent: Intent) = intent.extras?.let { b -> b.keySet().sorted().associateWith { b.get(it) } } ?: emptyMap<String, Any?>()

    // A file named under "streams" is served to the app as content, as a sharing app would.
    private fun intent(json: JSONObject): Intent {
        val intent = Intent(json.optString("action"))
        json.optJSONArray("categories")?.let { a -> (0 until a.length()).forEach { intent.addCategory(a.getString(it)) } }
        if (json.has("data")) intent.data = Uri.parse(json.getString("data"))
        if (json.has("type")) intent.type = json.getString("type")
        // Extras are stringified here just as in "result" lines.
        json.optJSONObject("extras")?.let { e -> plain(e).forEach { (k, v) -> intent.putExtra(k, v.toString()) } }
        val streams =
            json.optJSONArray("streams")?.let { a ->
                (0 until a.length()).mapTo(ArrayList()) {
                    val file = File(a.getString(it))
                    val uri = Uri.parse("content://start/${file.name}")
                    shadowOf(app.contentResolver).registerInputStream(uri, file.inputStream())
                    uri
                }
            }
        if (intent.action == Intent.ACTION_SEND) streams?.forEach { intent.putExtra(Intent.EXTRA_STREAM, it) }
        // SEND_MULTIPLE gets the whole list as one parcelable array extra; other actions get no
        // stream extra, though their files are still registered.
        if (intent.action == Intent.ACTION_SEND_MULTIPLE) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)
        return intent
    }

    /**
     * Converts org.json values recursively into Kotlin maps and lists: {"a":[1,null]} becomes
     * {a=[1, null]}.
     */
    private fun plain(value: Any?): Any? =
        when (value) {
            is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
            is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
            // JSON null is a sentinel object, not Kotlin null, so it has to be matched explicitly.
            JSONObject.NULL -> null
            else -> value
        }

    @Suppress("UNCHECKED_CAST")
    private fun plain(json: JSONObject) = plain(json as Any?) as Map<String, Any?>
}
