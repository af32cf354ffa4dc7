/*
 * Forwards calls from many callback and source interfaces to one delegate object, and each method
 * casts the delegate to the type it needs, so an instance serves only the methods whose cast
 * matches what it was built with; a mismatch throws ClassCastException. The integer kind picks the
 * delegate built by the one-argument constructor and, in d and onSuccess, which completion path
 * runs. Related methods share a delegate type. The a9_2 getters copy its fields into s7, o, D4 and
 * G4 values, and the k5.l_2 setters check and store options. The v1.g_2 methods handle DASH
 * manifest loads, retries and clock sync, and the l1_2 methods time out and start sessions.
 * StreamConfigurationMap wrappers query camera outputs, and a HashMap merges pending changes for
 * each key.
 */
package app.bridge2

import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Size

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import d5.E5_2
import d5.E6_2
import d5.a6_2
import d5.a9_2

import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects

import kotlin.math.max
import kotlin.math.min

/**
 * Implements several callback and source interfaces; [kind] selects which
 * behaviour applies and [delegate] holds the object the calls are forwarded to.
 */
class DelegatingAdapter : A5.N_2, io.flutter.view.E_2, n.w_2, o.n_2, V.c_2,
    k4.b_2, r5.g_2, t7.a_2, ua.g_2, M1.j_2, w9.s_2 {
    /**
     * Target of every forwarded call, cast by each method to its own expected type, so it must
     * match the constructor and kind in use. kind is fixed at construction and is read again only
     * by d and onSuccess.
     */
    @JvmField
    var delegate: Any?
    @JvmField
    val kind: Int

    /**
     * Takes a delegate that is already built; kind then only matters in d and onSuccess, where 3
     * and 4 pick the callback paths and any other value picks the encoder path.
     */
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Stores service as the delegate, which is the type isDebugLoggable casts to, with kind 0.
     */
    constructor(owner: w0_2, service: i0_2) {
        this.kind = 0
        this.delegate = service
    }

    /**
     * Builds the delegate from kind alone: 14 and 21 to 24 have fixed setups, and every other
     * value gets an empty HashMap, which is what mergeChange needs.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            14 -> {
                this.delegate = null
            }

            21 -> {
                this.delegate = k5.l_2().apply {
                    I = true
                    L = 0.0f
                    M = 0.5f
                    Q = 0.5f
                    X = false
                }
            }

            // This adapter is handed to w9.C_2 while it is still being constructed, before
            // delegate has been assigned.
            22 -> {
                this.delegate = E6_2.b(w9.C_2(this))
            }

            23 -> {
                this.delegate = x.b_2.a(ExtraCroppingQuirk::class.java)
            }

            24 -> {
                this.delegate = y1.d_2(5, 1.0f, false)
            }

            else -> {
                this.delegate = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Returns the delegate without any cast, so it works for every kind.
     */
    override fun a(): Any? = delegate

    override fun A(): Array<Point?>? = (delegate as a9_2).e

    /**
     * Forwards the loadable and both times to w; the released flag is not passed on.
     */
    override fun B(loadable: M1.l_2?, elapsedMs: Long, loadDurationMs: Long, released: Boolean) {
        (delegate as v1.g_2).w(loadable as M1.r_2, elapsedMs, loadDurationMs)
    }

    /**
     * Yields null when X is absent, and otherwise a new s7.d_2 built from its a and b.
     */
    override fun C(): s7.d_2? = (delegate as a9_2).X?.let { s7.d_2(it.a, it.b) }

    /**
     * Handles a finished manifest load. It reports the load through g0 and counts how many old
     * periods the new manifest has dropped. It then accepts the manifest or schedules a retry,
     * stores an accepted one and starts clock sync when needed.
     */
    override fun D(loadable: M1.l_2?, elapsedMs: Long, loadDurationMs: Long) {
        (delegate as v1.g_2).run {
            val loadEventInfo = loadable as M1.r_2
            val loadEvent = I1.B_2(
                loadEventInfo.b,
                loadEventInfo.d.c,
                loadEventInfo.d.d,
                elapsedMs,
                loadDurationMs,
                loadEventInfo.d.b
            )
            this.g0.d(
                loadEvent,
                loadEventInfo.c
            )
            val newManifest = loadEventInfo.f as w1.c_2
            val oldManifest = this.w0
            // With no previous manifest the count is 0, so the loop below does nothing and no
            // periods count as removed.
            val periodCount = if (oldManifest == null) 0 else oldManifest.m.size
            val firstRemotePeriodStartTimeMs = newManifest.b(0).b
            var firstRemovedPeriodIndex = 0
            // Counts the leading old periods that start before the new first period. Example: old
            // starts of 0, 10000 and 20000 ms with a new first start of 10000 give index 1.
            while (firstRemovedPeriodIndex < periodCount
                && this.w0.b(firstRemovedPeriodIndex).b < firstRemotePeriodStartTimeMs
            ) {
                firstRemovedPeriodIndex++
            }

            // A dynamic manifest is accepted only if it is in sync and newer than the expired one;
            // otherwise it is reloaded until the retry limit is reached.
            run manifestCheck@{
                // Only dynamic manifests are checked here; a static one leaves the block at once
                // and is applied below.
                if (newManifest.d) {
                    // Continuing the example, 3 old periods minus 1 removed leaves 2, so a new
                    // manifest that lists only 1 period would be out of sync.
                    if (periodCount - firstRemovedPeriodIndex > newManifest.m.size) {
                        o1.a_2.q(
                            "DashMediaSource",
                            "Loaded out of sync manifest"
                        )
                    } else if (this.C0 == -9223372036854775807L || newManifest.h * 1000L > this.C0) {
                        // -9223372036854775807 marks C0 as unset, and then any manifest counts as
                        // newer; otherwise h times 1000 must be greater than C0. Acceptance resets
                        // the retry counter B0 and leaves the block.
                        this.B0 = 0
                        return@manifestCheck
                    } else {
                        o1.a_2.q(
                            "DashMediaSource",
                            "Loaded stale dynamic manifest: " + newManifest.h + ", " + this.C0
                        )
                    }

                    // The comparison uses B0 before the increment and the delay uses it after. So
                    // the first retry waits 0 ms, the third waits 2000 ms, and from the sixth on
                    // the wait stays at 5000 ms. Once B0 reaches the limit from Y.k, s0 is set
                    // instead and the manifest is not stored.
                    if (this.B0++ < this.Y.k(loadEventInfo.c)) {
                        val retryDelayMs =
                            min((this.B0 - 1) * 1000, 5000)
                        this.t0.postDelayed(
                            this.l0,
                            retryDelayMs.toLong()
                        )
                        return
                    }
                    this.s0 = E1.w_2()
                    return
                }
            }

            // Reached only for static manifests or accepted dynamic ones. y0 becomes the load
            // start time (elapsed minus duration) and z0 the completion time. x0 is cleared by any
            // manifest that is not dynamic and is never set again here.
            this.w0 = newManifest
            this.x0 = this.x0 and newManifest.d
            this.y0 = elapsedMs - loadDurationMs
            this.z0 = elapsedMs
            // D0 adds up removed periods across loads; in the earlier example this load adds 1.
            this.D0 += firstRemovedPeriodIndex
            // Under the j0 lock, u0 is replaced only if this load was for the current u0, so a u0
            // changed while the load ran is kept. The manifest's k takes precedence, and otherwise
            // a6_2.a computes the value from d.c.
            synchronized(this.j0) {
                if (loadEventInfo.b.a == this.u0) {
                    this.u0 =
                        this.w0.k ?: a6_2.a(loadEventInfo.d.c)
                }
            }

            // Clock sync runs only for a dynamic manifest while A0 is still unset; in every other
            // case z(true) is called directly.
            if (this.w0.d && this.A0 == -9223372036854775807L) {
                val utcTiming = this.w0.i
                if (utcTiming != null) {
                    val schemeIdUri = utcTiming.b
                    // For the direct schemes A0 becomes o1.D_2.S of c minus z0, followed at once
                    // by z(true). An l1.G_2 thrown during that step goes to x instead.
                    if (Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:direct:2014"
                        )
                        || Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:direct:2012"
                        )
                    ) {
                        try {
                            this.A0 =
                                o1.D_2.S(utcTiming.c) - this.z0
                            this.z(true)
                        } catch (e: l1.G_2) {
                            this.x(
                                e
                            )
                        }
                    } else if (Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:http-iso:2014"
                        )
                        || Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:http-iso:2012"
                        )
                    ) {
                        // Both http schemes go through A and differ only in the second argument
                        // passed.
                        this.A(utcTiming, v1.f())
                    } else if (Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:http-xsdate:2014"
                        )
                        || Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:http-xsdate:2012"
                        )
                    ) {
                        this.A(utcTiming, n2.k())
                    } else if (Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:ntp:2014"
                        )
                        || Objects.equals(
                            schemeIdUri,
                            "urn:mpeg:dash:utc:ntp:2012"
                        )
                    ) {
                        // The ntp schemes and a manifest without a UTC timing element both go to
                        // v.
                        this.v()
                    } else {
                        this.x(
                            IOException("Unsupported UTC timing scheme")
                        )
                    }
                } else {
                    this.v()
                }
            } else {
                this.z(true)
            }
        }
    }

    /**
     * Merges successive changes into one pending change for each key newAnchor.a in the HashMap
     * delegate. Example: ADDED then MODIFIED leaves ADDED with the newest document, while ADDED
     * then REMOVED leaves no entry.
     */
    fun mergeChange(anchorChange: q6.g_2) {
        val newAnchor = anchorChange.b
        @Suppress("UNCHECKED_CAST")
        (delegate as HashMap<Any, q6.g_2>).let {
            val id = newAnchor.a
            val oldChange = it[id]

            if (oldChange == null) {
                it[id] = anchorChange
                return@let
            }

            // oldAnchor is used only when a removal follows a modification, so the stored removal
            // carries the earlier document.
            val oldAnchor = oldChange.b

            // An ADDED after a pending METADATA skips this branch and every later one, and so ends
            // at the final error.
            if (anchorChange.a != q6.f.ADDED && oldChange.a == q6.f.METADATA) {
                // Any change other than an addition replaces a pending metadata-only change.
                it[id] = anchorChange
                return@let
            }
            if (anchorChange.a == q6.f.METADATA && oldChange.a != q6.f.REMOVED) {
                // A metadata-only change keeps the earlier change type with the new document.
                it[id] = q6.g_2(oldChange.a, newAnchor)
                return@let
            }
            if (anchorChange.a == q6.f.MODIFIED && oldChange.a == q6.f.MODIFIED) {
                // Modification that completely shadowed the previous modification.
                it[id] = q6.g_2(q6.f.MODIFIED, newAnchor)
                return@let
            }
            if (anchorChange.a == q6.f.MODIFIED && oldChange.a == q6.f.ADDED) {
                // Modification of something that was just added. Still treat it as an addition.
                it[id] = q6.g_2(q6.f.ADDED, newAnchor)
                return@let
            }
            if (anchorChange.a == q6.f.REMOVED && oldChange.a == q6.f.ADDED) {
                // Removal of something that was just added. Completely remove it.
                it.remove(id)
                return@let
            }
            if (anchorChange.a == q6.f.REMOVED && oldChange.a == q6.f.MODIFIED) {
                // Removal of something that was being modified. Still treat it as a removal.
                it[id] = q6.g_2(q6.f.REMOVED, oldAnchor)
                return@let
            }
            if (anchorChange.a == q6.f.ADDED && oldChange.a == q6.f.REMOVED) {
                // Adding something that was just removed. Treat it as a modification.
                it[id] = q6.g_2(q6.f.MODIFIED, newAnchor)
                return@let
            }

            // Reached for ADDED after ADDED, MODIFIED or METADATA, and for MODIFIED, REMOVED or
            // METADATA after REMOVED; the message is logged before the throw.
            d5.P0_2.a("Unsupported combination of changes %s after %s", anchorChange.a, oldChange.a)
            throw NullPointerException()
        }
    }

    /**
     * A null delegate yields null rather than an exception.
     */
    fun getHighResolutionSizes(format: Int): Array<Size?>? =
        (delegate as StreamConfigurationMap?)?.getHighResolutionOutputSizes(format)

    /**
     * Copies the platform's format array into a typed array. A NullPointerException or
     * IllegalArgumentException from the map is logged with the same message and becomes null.
     */
    fun getOutputFormats(): Array<Int>? =
        try {
            (delegate as StreamConfigurationMap?)?.outputFormats?.toTypedArray()
        } catch (e: NullPointerException) {
            E5_2.l("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e)
            null
        } catch (e: IllegalArgumentException) {
            E5_2.l("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e)
            null
        }

    /**
     * Returns 0 when there is no map.
     */
    fun getMinFrameDuration(format: Int, size: Size): Long =
        (delegate as StreamConfigurationMap?)?.getOutputMinFrameDuration(format, size) ?: 0L

    override fun I(): G4.a_2? =
        (delegate as a9_2).M?.let { G4.a_2(it.c, it.a, it.b) }

    fun getOutputSizes(format: Int): Array<Size?>? =
        (delegate as StreamConfigurationMap?)?.getOutputSizes(format)

    /**
     * Announces a new CaptureRequest.Key to the Dart side. When the registrar's b flag is set, it
     * reports an ignore-calls-error through callback.b and returns. When instanceManager.d is true
     * for the key, nothing is sent. Otherwise it gets an identifier from instanceManager.b and
     * sends it on the pigeon_newInstance channel, with the reply going to an n9.b0_2 that wraps
     * the callback.
     */
    fun sendCaptureRequestKey(
        pigeon_instanceArg: CaptureRequest.Key<*>,
        callback: L3.e_2
    ) {
        val callbackValue = callback.b
        val registrar = delegate as n9.E_2
        val instanceManager = registrar.c
        if (registrar.b) {
            n.D_2.t("ignore-calls-error", "Calls to Dart are being ignored.", "", "CaptureRequestKey", callbackValue)
            return
        }
        if (instanceManager.d(pigeon_instanceArg)) {
            return
        }
        val pigeon_identifierArg = instanceManager.b(pigeon_instanceArg)
        d4.b_2(
            registrar.a,
            "dev.flutter.pigeon.camera_android_camerax.CaptureRequestKey.pigeon_newInstance",
            registrar.a(),
            null,
            4,
            false
        ).C(T9.n_2.f(pigeon_identifierArg), n9.b0_2(callback, 12))
    }

    /**
     * Checks whether the stored session has timed out at the current wall-clock time. If so, the Y
     * flag is set to true, and a new session starts at once only while the app is in the
     * foreground. The elapsed-realtime value passed is 0 unless service.d.Z(null, y_2.e1) is true.
     */
    fun checkSessionTimeout() {
        val sessionManager = delegate as l1_2
        sessionManager.O()
        val service = sessionManager.b as i0_2
        val persistedConfig = service.e
        i0_2.i(persistedConfig)
        if (persistedConfig.X(System.currentTimeMillis())) {
            val config = service.e
            i0_2.i(config)
            config.Y.b(true)
            // Only start a new session if the application is in foreground.
            val appProcessInfo = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills in importance for this process, which the check below reads.
            ActivityManager.getMyMemoryState(appProcessInfo)
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val logger = service.f
                i0_2.k(logger)
                logger.e0.a("Detected application was in foreground")
                startSession(
                    System.currentTimeMillis(),
                    if (service.d.Z(
                            null,
                            y_2.e1
                        )
                    ) SystemClock.elapsedRealtime() else 0L
                )
            }
        }
    }

    /**
     * The result follows the platform Log level set for the tag returned by logger.Y().
     */
    fun isDebugLoggable(): Boolean {
        val logger = (delegate as i0_2).f
        i0_2.k(logger)
        return Log.isLoggable(logger.Y(), Log.DEBUG)
    }

    /**
     * Records activity at timeMs. A timeout reported by config.X sets the Y flag and calls
     * service.r().T(), and g0 is then set to timeMs. A set Y flag, whether set by this call or
     * earlier, leads to startSession.
     */
    fun updateSession(timeMs: Long, elapsedRealtimeMs: Long) {
        val sessionManager = delegate as l1_2
        sessionManager.O()
        sessionManager.S()
        val service = sessionManager.b as i0_2
        val config = service.e
        i0_2.i(config)
        if (config.X(timeMs)) {
            i0_2.i(config)
            config.Y.b(true)
            service.r().T()
        }
        i0_2.i(config)
        config.g0.e(timeMs)
        if (config.Y.a()) {
            startSession(timeMs, elapsedRealtimeMs)
        }
    }

    /**
     * Starts a session only when service.a() is true. The id is timeMs in whole seconds, so
     * 12345678 ms gives 12345. It is stored as the _sid property and in h0, and the Y flag is
     * cleared so updateSession does not restart it. An _s event carrying _sid is logged, then an
     * _ssr event with _ffr when m0 holds a non-empty value.
     */
    fun startSession(timeMs: Long, elapsedRealtimeMs: Long) {
        val sessionManager = delegate as l1_2
        sessionManager.O()
        val service = sessionManager.b as i0_2
        if (service.a()) {
            val config = service.e
            i0_2.i(config)
            config.g0.e(timeMs)
            // This time goes only into the log line; the events use the elapsedRealtimeMs argument
            // instead.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val logger = service.f
            i0_2.k(logger)
            logger.e0.b(elapsedRealtime, "Session started, time")
            val sessionId = timeMs / 1000L
            val eventLogger = service.Y
            i0_2.j(eventLogger)
            eventLogger.Z(timeMs, sessionId, "auto", "_sid")
            i0_2.i(config)
            config.h0.e(sessionId)
            config.Y.b(false)
            val params = Bundle()
            params.putLong("_sid", sessionId)
            i0_2.j(eventLogger)
            eventLogger.W(timeMs, elapsedRealtimeMs, params, "auto", "_s")
            val referrer = config.m0.i()
            if (!TextUtils.isEmpty(referrer)) {
                val referrerParams = Bundle()
                referrerParams.putString("_ffr", referrer)
                i0_2.j(eventLogger)
                eventLogger.W(timeMs, elapsedRealtimeMs, referrerParams, "auto", "_ssr")
            }
        }
    }

    override fun getFormat(): Int =
        (delegate as a9_2).a

    /**
     * getUrl and r both wrap a pair into D4.j_2 and differ only by the first argument: 7 here and
     * 6 in r.
     */
    override fun getUrl(): D4.j_2? =
        (delegate as a9_2).Q?.let {
            D4.j_2(7, it.a, it.b)
        }

    /**
     * The range check is made before L is written; for example, 1.5 or -0.1 fails it.
     */
    override fun h(transparency: Float) {
        (delegate as k5.l_2).run {
            D4.E_2.a("Transparency must be in the range [0..1]", transparency >= 0.0f && transparency <= 1.0f)
            L = transparency
        }
    }

    override fun i(): s7.b_2? =
        (delegate as a9_2).e0?.let {
            s7.b_2(it.a, it.b, it.c, it.d, it.e, it.f, it.H, it.I, it.L, it.M, it.Q, it.X, it.Y, it.Z)
        }

    /**
     * Returns false for the presenter's own menu c without asking the callback. For any other menu
     * the presenter's callback e decides, and without a callback the answer is false.
     */
    override fun j(menu: n.l_2?): Boolean {
        val presenter = delegate as o.j_2
        if (menu === presenter.c) {
            return false
        }
        val callback = presenter.e
        if (callback != null) {
            return callback.j(menu)
        }
        return false
    }

    /**
     * For an n.E_2 menu, menu.z.k().c(false) runs before the presenter's callback, if there is
     * one, is told.
     */
    override fun b(menu: n.l_2?, persist: Boolean) {
        if (menu is n.E_2) {
            menu.z.k().c(false)
        }
        val callback = (delegate as o.j_2).e
        callback?.b(menu, persist)
    }

    override fun l(): String? =
        (delegate as a9_2).c

    /**
     * Bounds can be set only while b is unset, and w checks that e is unset, so a position and
     * bounds exclude each other.
     */
    override fun m(bounds: LatLngBounds?) {
        (delegate as k5.l_2).run {
            val position = b
            D4.E_2.j("Position has already been set using position: " + position, position == null)
            e = bounds
        }
    }

    override fun n(): o.e1_2? =
        (delegate as a9_2).Y?.run {
            val componentAnchor =
                if (f == null)
                    null
                else
                    K7.e_2(f.I, 3)
            val clip =
                if (H == null)
                    null
                else
                    K7.e_2(H.I, 3)

            o.e1_2(
                this.a,
                this.b,
                this.c,
                this.d,
                this.e,
                componentAnchor,
                clip,
                14
            )
        }

    override fun c(anchorU: Float, anchorV: Float) {
        (delegate as k5.l_2).run {
            M = anchorU
            Q = anchorV
        }
    }

    /**
     * Returns the bounding box of all corner points; for example, (2,5) and (8,1) give
     * Rect(2,1,8,5). An empty array gives left and top of Int.MAX_VALUE and right and bottom of
     * Int.MIN_VALUE.
     */
    override fun k(): Rect? =
        (delegate as a9_2).e?.let { points ->
            var minLeft = Int.MAX_VALUE
            var maxRight = Int.MIN_VALUE
            var minTop = Int.MAX_VALUE
            var maxBottom = Int.MIN_VALUE

            for (point in points) {
                minLeft = min(minLeft, point.x)
                maxRight = max(maxRight, point.x)
                minTop = min(minTop, point.y)
                maxBottom = max(maxBottom, point.y)
            }

            Rect(minLeft, minTop, maxRight, maxBottom)
        }

    override fun z(): ByteArray? =
        (delegate as a9_2).d

    /**
     * A null height means width only, stored with d set to -1; otherwise both values must be
     * non-negative. In both branches width must be non-null and e must be unset.
     */
    override fun w(position: LatLng?, width: Float?, height: Float?) {
        if (height == null) {
            @Suppress("NAME_SHADOWING")
            val width = width!!

            (delegate as k5.l_2).run {
                D4.E_2.j(
                    "Position has already been set using positionFromBounds", e == null)
                D4.E_2.a("Width must be non-negative", width >= 0f)
                b = position
                c = width
                d = -1f
            }
        } else {
            @Suppress("NAME_SHADOWING")
            val width = width!!

            (delegate as k5.l_2).run {
                D4.E_2.j("Position has already been set using positionFromBounds", e == null)
                D4.E_2.a("Width must be non-negative", width >= 0f)
                D4.E_2.a("Height must be non-negative", height >= 0f)
                b = position
                c = width
                d = height
            }
        }
    }

    override fun x(): String? =
        (delegate as a9_2).b

    /**
     * Decides how a failed load is retried. The retry stops if an error in the cause chain is of a
     * kind that is not retried. Otherwise it retries after min((errorCount - 1) * 1000, 5000) ms:
     * 0 ms for the first error, 2000 for the third and 5000 from the sixth. The outcome and a
     * canceled flag are reported to g0, and the action is returned.
     */
    override fun y(
        loadable: M1.l_2?,
        elapsedMs: Long,
        loadDurationMs: Long,
        error: IOException?,
        errorCount: Int
    ): M1.i_2 =
        (delegate as v1.g_2).run {
            val loadEventInfo = loadable as M1.r_2
            val loadEvent = I1.B_2(
                loadEventInfo.b,
                loadEventInfo.d.c,
                loadEventInfo.d.d,
                elapsedMs,
                loadDurationMs,
                loadEventInfo.d.b
            )
            val dataType = loadEventInfo.c
            // Errors found anywhere in the cause chain that retrying cannot fix are not retried.
            var e: Throwable? = error
            while (e != null) {
                // By operator precedence the 2008 check applies only to q1.i_2; the other four
                // types stop the walk whatever they contain.
                if (e is l1.G_2
                    || e is FileNotFoundException
                    || e is q1.q_2
                    || e is M1.n_2
                    || e is q1.i_2
                    && e.a == 2008) {
                    break
                }
                e = e.cause
            }
            // A non-null e means the loop stopped on an error that is not retried, and
            // -9223372036854775807 then selects M1.o_2.f instead of a delayed retry.
            val retryDelayMs =
                if (e != null) -9223372036854775807L
                else min((errorCount - 1) * 1000, 5000).toLong()
            val loadErrorAction: M1.i_2 =
                    if (retryDelayMs == -9223372036854775807L) M1.o_2.f
                    else M1.i_2(0, retryDelayMs, false)
            // wasCanceled is the negation of the action's a(), and it is passed to g0 together
            // with the original error.
            val wasCanceled = !loadErrorAction.a()
            g0.g(loadEvent, dataType, error, wasCanceled)
            loadErrorAction
        }

    /**
     * Null entries in d, e and H are dropped and a missing f gives an empty url list; the name
     * part is tagged 16 and the result 15.
     */
    override fun u(): o.e1_2? =
        (delegate as a9_2).Z?.run {
            val name = a?.let {
                o.e1_2(it.a, it.b, it.c, it.d, it.e, it.f, it.H, 16)
            }
            val phones = ArrayList<s7.e_2>()
            d?.forEach {
                if (it != null) phones.add(s7.e_2(it.b, it.a))
            }
            val emails = ArrayList<s7.c_2>()
            e?.forEach {
                if (it != null) emails.add(s7.c_2(it.a, it.b, it.c, it.d))
            }
            val urls: List<String> = if (f != null) f.asList() else ArrayList()
            val addresses = ArrayList<s7.a_2>()
            H?.forEach {
                if (it != null) addresses.add(s7.a_2(it.a, it.b))
            }
            o.e1_2(
                name,
                b,
                c,
                phones,
                emails,
                urls,
                addresses,
                15
            )
        }

    override fun a(alpha: Float) {
        (delegate as k5.l_2).H = alpha
    }

    override fun r(): D4.j_2? =
        (delegate as a9_2).L?.let {
            D4.j_2(6, it.a, it.b)
        }

    override fun setVisible(visible: Boolean) {
        (delegate as k5.l_2).I = visible
    }

    /**
     * Reports a load event with retryCount to g0. The first attempt uses only b and elapsedMs, and
     * later attempts use the full detail from d. The remaining arguments are fixed: -1, nulls, 0
     * and two unset times.
     */
    override fun q(
        loadable: M1.l_2?,
        elapsedMs: Long,
        loadDurationMs: Long,
        retryCount: Int
    ) {
        (delegate as v1.g_2)
            .run {
                val loadEventInfo = loadable as M1.r_2

                val loadEvent =
                    if (retryCount == 0) loadEventInfo.run { I1.B_2(b, elapsedMs) }
                    else loadEventInfo.run {
                        I1.B_2(
                            b,
                            d.c,
                            d.d,
                            elapsedMs,
                            loadDurationMs,
                            d.b
                        )
                    }
                g0.h(
                    loadEvent,
                    loadEventInfo.c,
                    -1,
                    null,
                    0,
                    null,
                    -9223372036854775807L,
                    -9223372036854775807L,
                    retryCount
                )
            }
    }

    override fun t(options: k5.c_2?) {
        (delegate as k5.l_2).a = options
    }

    override fun e(): s7.c_2? =
        (delegate as a9_2).H?.run {
            s7.c_2(a, b, c, d)
        }

    override fun v(clickable: Boolean) {
        (delegate as k5.l_2).X = clickable
    }

    override fun f(): s7.e_2? =
       (delegate as a9_2).I?.let { s7.e_2(it.b, it.a) }

    /**
     * Wraps the collector in R0.o_2 with 1 before delegating. COROUTINE_SUSPENDED is passed
     * through so the caller suspends, and any other result is replaced by S9.o_2.a.
     */
    override fun g(collector: ua.h_2?, continuation: W9.c_2?): Any? {
        return (delegate as ua.g_2).g(R0.o_2(collector, 1), continuation).let { result ->
            if (result == X9.a_2.COROUTINE_SUSPENDED) {
                result
            } else {
                S9.o_2.a
            }
        }
    }

    /**
     * Returns the package name of the Context supplied by the provider, and throws
     * NullPointerException if it is null.
     */
    override fun get(): Any {
        return (delegate as R9.a_2).let { contextProvider ->
            val context = contextProvider.get() as Context
            context.packageName.apply {
                if (this == null) throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }
        }
    }

    /**
     * Normalises the value into [0, 360). For example, -90 gives 270 and 450 gives 90. -720 gives
     * 0, because -0 plus 360 is reduced again by the outer modulo.
     */
    override fun p(rotation: Float) {
        (delegate as k5.l_2).f = (rotation % 360.0f + 360.0f) % 360.0f
    }

    /**
     * Kind 3 reports every error through n9.D0.a, and kind 4 treats a K.n_2 error as success with
     * a null result. Any other kind reports the failure to the o0.B_2 encoder with code 0.
     */
    override fun d(error: Throwable?) {
        when (kind) {
            3 -> n9.D0.a(delegate as E9.C_2, error)
            4 -> {
                val callback = delegate as E9.C_2
                if (error is K.n_2) {
                    n9.D0.b(null, callback)
                } else {
                    n9.D0.a(callback, error)
                }
            }
            else -> (delegate as o0.B_2).b(0, "Unable to acquire InputBuffer.", error)
        }
    }

    override fun o(): Int =
        (delegate as a9_2).f

    /**
     * Kind 3 completes with null and does not read result, and kind 4 passes result on. Other
     * kinds treat result as an o0.r_2 buffer for the delegate encoder.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            3 -> n9.D0.b(null, delegate as E9.C_2)
            4 -> n9.D0.b(result as K.K_2?, delegate as E9.C_2)
            else -> (result as o0.r_2).run {
                (delegate as o0.B_2).let { encoder ->
                    this.b(encoder.q.b())
                    // f is checked only after b has been applied; h is set and c is called only
                    // when f is false.
                    if (this.f.get()) {
                        throw IllegalStateException("The buffer is submitted or canceled.")
                    }
                    this.h = true
                    this.c()
                    // A callback made by n9.l_2 from this adapter and 3 is attached to V.h_2.e(d)
                    // and run on encoder.h.
                    V.h_2.a(
                        V.h_2.e(this.d),
                        n9.l_2(this@DelegatingAdapter, 3),
                        encoder.h
                    )
                }
            }
        }
    }

    override fun onSurfaceAvailable() {}

    override fun onSurfaceCleanup() {
        (delegate as K.N0_2).run {
            c()
            k.a(null)
        }
    }
}
