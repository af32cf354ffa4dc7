/*
 * Checks under Robolectric the many behaviours DelegatingAdapter takes on, depending on the object
 * and kind it is built with. Each test builds an adapter over a hand-made target, then asserts on
 * that target's fields or on what the adapter returns. The helpers l, man, load, clock and session
 * build lists, manifests, load results and sessions, so each test states only its inputs and
 * expectations. Some state outlives a test: holdsRawValues adds to a static quirks list, and
 * several tests read ShadowLog output by tag.
 */
package app.bridge2

import android.app.ActivityManager
import android.graphics.ImageFormat.YUV_420_888
import android.graphics.Point
import android.hardware.camera2.CaptureRequest.CONTROL_AE_MODE
import android.hardware.camera2.CaptureRequest.CONTROL_MODE
import android.net.Uri
import android.os.Bundle
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import app.bridge2.i0_2.*
import com.google.android.gms.maps.model.LatLng
import d5.*
import java.io.IOException
import java.time.Duration
import org.junit.Assert.*
import org.junit.Assert.assertEquals as eq
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder
import q6.f.*
import w1.UtcTiming

@RunWith(RobolectricTestRunner::class)
class DelegatingAdapterTest {
    /**
     * Collects its arguments into a list, so one assertEquals can compare several values at once.
     */
    private fun l(vararg x: Any?) = x.asList()
    private val ISE = IllegalStateException::class.java
    private val IAE = IllegalArgumentException::class.java
    private val uri = Uri.parse("http://m/a")
    @Test
    fun readsScannedCode() {
        val r = DelegatingAdapter(a9_2().apply {
            a = 256; b = "raw"; f = 8
            e = arrayOf(Point(1, 5), Point(3, 2), Point(0, 4))
            M = Wifi("s", "p", 3)
            Y = Cal("s", "d", "l", "o", "g", CalDateTime("2020"), null)
            Z = Contact(null, "org", "ti", arrayOf(null, Kv(1, "555")), null, arrayOf("u"), null)
            e0 = Licence(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
        }, 0)
        // The expected rectangle bounds the three corner points: x runs from 0 to 3 and y from 2
        // to 5.
        eq(android.graphics.Rect(0, 2, 3, 5), r.k())
        // Only the format, the raw text and one integer were set, so the other two getters are
        // expected to return null.
        eq(l(256, "raw", null, 8, null), l(r.getFormat(), r.x(), r.l(), r.o(), r.C()))
        eq(l(3, "s", "p"), r.I()!!.v)
        // The fourteen licence fields, 0 to 13, are expected back in order.
        eq((0..13).toList(), r.i()!!.v)
        val cal = r.n()!!.v
        eq(l("2020", 3, null, 14), (cal[5] as K7.e_2).v + l(cal[6], cal[7]))
        val card = r.u()!!.v
        // The phone array holds a null and one entry; single() requires the null to be dropped,
        // leaving ["555", 1].
        eq(l("555", 1), (card[3] as List<*>).map { (it as s7.e_2).v }.single())
        // The null arrays passed to Contact are expected back as empty lists, while the null first
        // field stays null.
        eq(l(null, "org", l(), l("u"), l(), 15), l(card[0], card[1], card[4], card[5], card[6], card[7]))
    }
    @Test
    fun checksGroundOverlay() {
        val a = DelegatingAdapter(21)
        val o = a.a() as k5.l_2
        // Checks the fresh object's defaults before any setter runs.
        eq(l(true, 0f, 0.5f, 0.5f, false), l(o.I, o.L, o.M, o.Q, o.X))
        // -90 is expected to be stored as 270, that is -90 plus 360.
        a.p(-90f)
        // With a null third argument, d is expected to hold -1 while c takes 2.
        a.w(LatLng(1.0, 2.0), 2f, null)
        eq(l(270f, 2f, -1f), l(o.f, o.c, o.d))
        // 1.5 is rejected, and L keeps its default of 0.
        assertThrows(IAE) { a.h(1.5f) }
        eq(0f, o.L)
        val box = com.google.android.gms.maps.model.LatLngBounds(LatLng(0.0, 0.0), LatLng(1.0, 1.0))
        // Calling m after w has set a position throws, so does w after m, and a negative third
        // argument to w throws IAE.
        assertThrows(ISE) { a.m(box) }
        assertThrows(ISE) { DelegatingAdapter(21).apply { m(box) }.w(null, 1f, 1f) }
        assertThrows(IAE) { DelegatingAdapter(21).w(null, 1f, -1f) }
    }
    @Test
    fun mergesChanges() {
        val a = DelegatingAdapter(0)
        val d1 = q6.Doc("k")
        val d2 = q6.Doc("k")
        // Applies one change and returns the stored [type, doc] for key k, or null when k has no
        // entry.
        fun put(t: q6.f, d: q6.Doc) = a.mergeChange(q6.g_2(t, d)).let { ((a.a() as Map<*, *>)["k"] as q6.g_2?)?.let { l(it.a, it.b) } }
        put(ADDED, d1)
        // ADDED followed by MODIFIED is expected to stay ADDED with the newer document.
        eq(l(ADDED, d2), put(MODIFIED, d2))
        // REMOVED after ADDED leaves no entry at all.
        assertNull(put(REMOVED, d1))
        put(METADATA, d1)
        // METADATA followed by MODIFIED is expected to become MODIFIED.
        eq(l(MODIFIED, d2), put(MODIFIED, d2))
        eq(l(REMOVED, d2), put(REMOVED, d1))
        // REMOVED followed by ADDED is expected to become MODIFIED, while ADDED after MODIFIED
        // must fail with this exact message.
        eq(l(MODIFIED, d1), put(ADDED, d1))
        eq("Unsupported combination of changes ADDED after MODIFIED", assertThrows(ISE) { put(ADDED, d1) }.message)
    }
    @Test
    fun readsStreamConfiguration() {
        val size = android.util.Size(640, 480)
        val map = StreamConfigurationMapBuilder.newBuilder().addOutputSize(YUV_420_888, size).build()
        val a = DelegatingAdapter(map, 0)
        // A map built with one YUV size is expected to report that size and two output formats, 34
        // first.
        eq(l(size, 34, YUV_420_888), l(*a.getOutputSizes(YUV_420_888)!!, *a.getOutputFormats()!!))
        // Kind 14 has no map, so every size and format query is expected to give null and the
        // minimum frame duration 0.
        eq(l(null, null, null, 0L), with(DelegatingAdapter(14)) { l(getOutputSizes(1), getHighResolutionSizes(1), getOutputFormats(), getMinFrameDuration(1, size)) })
        // Once the depth-format field is nulled by reflection, getOutputFormats is expected to
        // return null and write exactly one log line under StreamConfigurationMapCompatBaseImpl.
        org.robolectric.util.ReflectionHelpers.setField(map, "mDepthOutputFormats", null)
        assertNull(a.getOutputFormats())
        eq(1, ShadowLog.getLogsForTag("StreamConfigurationMapCompatBaseImpl").size)
    }
    @Test
    fun holdsRawValues() {
        // Kinds 14 and 23 are both expected to give null; ?: only reaches the second when the
        // first is null.
        assertNull(DelegatingAdapter(14).a() ?: DelegatingAdapter(23).a())
        // The quirks list is static, so the added quirk stays for the rest of the run.
        x.b_2.quirks += ExtraCroppingQuirk()
        // Once a quirk is present, kind 23 is expected to return that same instance.
        assertSame(x.b_2.quirks[0], DelegatingAdapter(23).a())
        assertTrue(DelegatingAdapter(24).a() is y1.d_2 && DelegatingAdapter(22).a() is ua.g_2)
    }

    /**
     * Builds a manifest from the dynamic flag, a publish value, one period per start and an
     * optional UTC timing.
     */
    private fun man(dynamic: Boolean, publish: Long, vararg starts: Long, t: UtcTiming? = null) =
        w1.c_2(dynamic, publish, starts.map { w1.Period(it) }, Uri.parse("http://m/b"), t)
    /**
     * Wraps a manifest as a loaded result with the fixed values 4 and 9, the shared uri and an
     * empty header map.
     */
    private fun load(m: w1.c_2) = M1.r_2(M1.Spec(uri), 4, M1.Stats(9, uri, mapOf()), m)
    @Test
    fun adoptsManifest() {
        val s = v1.g_2().apply { u0 = uri; w0 = man(true, 0, 0, 10, 20) }
        // The new manifest is dynamic, has one period starting at 20, the same start as the old
        // manifest's last period, and carries a direct:2014 timing.
        val m = man(true, 5, 20, t = UtcTiming("urn:mpeg:dash:utc:direct:2014", "2020-01-01T00:00:01Z"))
        DelegatingAdapter(s, 0).D(load(m), 100, 30)
        // Afterwards the new manifest is expected to be adopted and the flag set, with 70 (100
        // minus 30) and 100 stored, and A0 taken from the timing value.
        eq(l(m, true, 70L, 100L, 2, m.k, 1577836800900L), l(s.w0, s.x0, s.y0, s.z0, s.D0, s.u0, s.A0))
        eq(l("z", true), s.calls.single())
    }
    @Test
    fun retriesRejectedManifests() {
        var runs = 0
        // C0 of 10000 and a policy answering 3 govern the outcome; l0 only counts its runs.
        val s = v1.g_2().apply { w0 = man(true, 0, 0, 10, 20); C0 = 10_000; Y = v1.Policy { 3 }; l0 = Runnable { runs++ } }
        fun d(start: Long) = DelegatingAdapter(s, 0).D(load(man(true, 5, start)), 100, 30)
        val looper = shadowOf(android.os.Looper.getMainLooper())
        d(20)
        looper.idle()
        d(5)
        // The second run is expected exactly 1000 ms after the rejected load: none at 999 ms, one
        // more at 1000.
        looper.idleFor(Duration.ofMillis(999))
        eq(1, runs)
        looper.idleFor(Duration.ofMillis(1))
        eq(2, runs)
        // Both rejected loads are expected to log, as stale and then as out of sync, in that
        // order.
        eq(l("Loaded stale dynamic manifest: 5, 10000", "Loaded out of sync manifest"), ShadowLog.getLogsForTag("DashMediaSource").map { it.msg })
        d(20)
        d(20)
        // After two more such loads, s0 is expected to be an E1.w_2, and the three-period manifest
        // still current.
        assertTrue(s.s0 is E1.w_2 && s.w0.m.size == 3)
    }

    /**
     * Loads a one-period manifest with the given scheme, A0 first set to offset, and returns the
     * single call recorded.
     */
    private fun clock(scheme: String?, value: String? = null, dynamic: Boolean = true, offset: Long = Long.MIN_VALUE + 1): List<Any?> {
        val s = v1.g_2().apply { A0 = offset }
        DelegatingAdapter(s, 0).D(load(man(dynamic, 0, 0, t = scheme?.let { UtcTiming("urn:mpeg:dash:utc:$it", value) })), 100, 30)
        return s.calls.single()
    }
    @Test
    fun resolvesUtcTiming() {
        // An unparseable direct value is expected to come through as an l1.G_2 in the call's
        // second slot.
        assertTrue(clock("direct:2012", "junk")[1] is l1.G_2)
        // The two HTTP schemes are expected to put different types in the third slot.
        assertTrue(clock("http-iso:2014")[2] is v1.f && clock("http-xsdate:2012")[2] is n2.k)
        // NTP and no timing both give ["v"], while a static manifest or an A0 already set gives
        // ["z", true] whatever the scheme.
        eq(l(l("v"), l("v"), l("z", true), l("z", true)), l(clock("ntp:2014"), clock(null), clock(null, dynamic = false), clock("ntp:2012", offset = 5)))
        // An unknown scheme ends in an IOException with this message.
        eq("Unsupported UTC timing scheme", (clock("x")[1] as IOException).message)
    }
    @Test
    fun choosesErrorAction() {
        val s = v1.g_2()
        // Wraps e in an IOException and passes n as the last argument.
        fun y(e: Throwable, n: Int) = DelegatingAdapter(s, 0).y(load(man(false, 0, 0)), 100, 30, IOException(e), n)
        val retry = y(Exception(), 3)
        // A plain cause with n of 3 is expected to give a 2000 ms retry, and false in the fifth
        // entry of the last recorded call.
        eq(l(2000L, true, false), l(retry.retryDelayMs, retry.a(), s.g0.calls.last()[4]))
        // A cause of type l1.G_2, or q1.i_2 built with 2008, is expected to give the shared
        // M1.o_2.f instead of a retry.
        assertSame(M1.o_2.f, y(l1.G_2(null), 1))
        eq(true, s.g0.calls.last()[4])
        assertSame(M1.o_2.f, y(q1.i_2(2008), 1))
    }
    @Test
    fun announcesCaptureRequestKey() {
        val dart = io.flutter.embedding.engine.dart.DartExecutor()
        val reg = n9.E_2(dart, n9.InstanceManager(Any(), 0))
        val got = ArrayList<Result<Any?>>()
        val a = DelegatingAdapter(reg, 0)
        val cb = L3.e_2 { got += it }
        a.sendCaptureRequestKey(CONTROL_MODE, cb)
        // Exactly one message is expected, on the pigeon_newInstance channel, carrying one long.
        val (channel, message, reply) = dart.sent.single()
        eq(l("dev.flutter.pigeon.camera_android_camerax.CaptureRequestKey.pigeon_newInstance", l(65536L)), l(channel, message))
        // Answering with an empty list is expected to report success to the callback.
        reply!!(l())
        // A key already sent is expected to send nothing and call back nothing.
        a.sendCaptureRequestKey(CONTROL_MODE, cb)
        reg.ignoreCallsToDart = true
        // With ignoreCallsToDart set, no message goes out and the callback gets a FlutterError
        // with code ignore-calls-error.
        a.sendCaptureRequestKey(CONTROL_AE_MODE, cb)
        eq(l(1, true, "ignore-calls-error"), l(dart.sent.size, got[0].isSuccess, (got.drop(1).single().exceptionOrNull() as app.callback.FlutterError).code))
    }

    /**
     * Builds a session with logger tag FA and the given on flag, seeds e.Y and e.m0, then runs the
     * block on an adapter over it.
     */
    private fun session(on: Boolean = true, y: Boolean = true, ref: String? = null, run: DelegatingAdapter.() -> Unit) =
        i0_2(Flags(y_2.e1), Config(1000), Logger("FA"), EventLogger(), on).apply {
            e.Y.v = y
            e.m0.v = ref
            DelegatingAdapter(l1_2(this), 0).run()
        }
    @Test
    fun startsAndUpdatesSession() {
        // A start of 12,345,678 is expected to store 12,345, the start divided by 1000, and to
        // clear the flag.
        val c = session(ref = "ref") { startSession(12_345_678, 5) }.let { eq(l(12_345L, false), l(it.e.h0.v, it.e.Y.v)); it.Y.calls }
        eq(l("Z", 12_345_678L, 12_345L, "auto", "_sid"), c[0])
        // The next two calls are expected as _s with _sid 12345, then _ssr with _ffr set to the
        // referrer.
        eq(l("_s", 12_345L, "_ssr", "ref"), l(c[1][5], (c[1][3] as Bundle).getLong("_sid"), c[2][5], (c[2][3] as Bundle).getString("_ffr")))
        // Without a referrer only two calls are expected.
        eq(2, session { startSession(1, 1) }.Y.calls.size)
        // With on false, nothing is recorded and the flag stays set.
        session(on = false) { startSession(1, 1) }.let { assertTrue(it.Y.calls.isEmpty() && it.e.Y.v) }
        session(y = false) { updateSession(1000, 0) }.let { assertTrue(it.Y.calls.isEmpty() && it.e.g0.v == 1000L) }
        // An update at 1000 only stores the time, while one at 1001 also counts one r0 call and
        // stores 1 (1001 divided by 1000).
        session(y = false) { updateSession(1001, 0) }.let { eq(l(1, 1L), l(it.r0.calls, it.e.h0.v)) }
    }
    @Test
    fun checksSessionTimeout() {
        val am = shadowOf(getApplication().getSystemService(ActivityManager::class.java))
        // Makes this process the only running one, with the given importance, before the check
        // runs.
        fun check(importance: Int) = session(y = false) {
            am.setProcesses(listOf(ActivityManager.RunningAppProcessInfo().also { it.pid = android.os.Process.myPid(); it.importance = importance }))
            checkSessionTimeout()
        }
        // Importance 400 is expected to leave the flag set and record nothing.
        check(400).let { assertTrue(it.e.Y.v && it.Y.calls.isEmpty()) }
        val fg = check(100)
        // Importance 100 is expected to log the foreground line and to put the current
        // elapsed-realtime clock in the second call.
        eq(l("Detected application was in foreground", android.os.SystemClock.elapsedRealtime()), l(fg.f.e0.lines[0], fg.Y.calls[1][2]))
        ShadowLog.setLoggable("FA", 3)
        // Once tag FA is loggable at debug level 3, isDebugLoggable is expected to return true.
        assertTrue(DelegatingAdapter(w0_2(), fg).isDebugLoggable())
    }
    @Test
    fun bridgesFutures() {
        val err = RuntimeException()
        val k = K.K_2()
        fun done(kind: Int, call: DelegatingAdapter.() -> Unit) = E9.C_2().apply { DelegatingAdapter(this, kind).call() }.let { l(it.done, it.value, it.error) }
        // Kind 3 is expected to complete with null on success, whatever the value, and with the
        // error on failure.
        eq(l(l(true, null, null), l(true, null, err)), l(done(3) { onSuccess("x") }, done(3) { d(err) }))
        // Kind 4 passes a K_2 value through, and a K.n_2 failure completes with neither a value
        // nor an error.
        eq(l(l(true, k, null), l(true, null, null), l(true, null, err)), l(done(4) { onSuccess(k) }, done(4) { d(K.n_2()) }, done(4) { d(err) }))
        val tasks = ArrayList<Runnable>()
        // Gets a supplier of 42 and an executor that only collects tasks.
        val enc = o0.B_2({ 42L }, { tasks += it })
        val buf = o0.r_2()
        DelegatingAdapter(enc, 0).onSuccess(buf)
        // Success is expected to stamp the buffer with 42, set both flags and queue one task.
        eq(l(42L, true, true, 1), l(buf.presentationTimeUs, buf.h, buf.f.get(), tasks.size))
        // A second success with the same buffer must throw.
        assertThrows(ISE) { DelegatingAdapter(enc, 0).onSuccess(buf) }
        DelegatingAdapter(enc, 0).d(err)
        // A failure is expected to record code 0, this message and the cause.
        eq(l(0, "Unable to acquire InputBuffer.", err), enc.errors.single())
    }
    @Test
    fun forwardsMenuCallbacks() {
        val root = n.l_2()
        val sub = n.E_2(root)
        val seen = ArrayList<Any?>()
        val a = DelegatingAdapter(o.j_2(root, object : n.w_2 {
            override fun j(menu: n.l_2?) = seen.add(menu)
            override fun b(menu: n.l_2?, persist: Boolean) { seen += persist }
        }), 0)
        // Called on the submenu with true, b is expected to close the root once with false and to
        // pass true to the listener.
        a.b(sub, true)
        // j forwards only submenus to the listener, returning false for the root itself.
        eq(l(false, true, l(false), l(true, sub)), l(a.j(root), a.j(sub), root.closes, seen))
        // With no listener, j returns false even for a submenu.
        assertFalse(DelegatingAdapter(o.j_2(root, null), 0).j(sub))
    }
    @Test
    fun wrapsFlowAndProvidesAndCleansUp() {
        val col = object : ua.h_2 {}
        val stop = X9.a_2.COROUTINE_SUSPENDED
        val seen = ArrayList<Any?>()
        // The block's return value is expected to pass through as COROUTINE_SUSPENDED or become
        // S9.o_2.a, and the collector reaches the block both times.
        eq(l(stop, S9.o_2.a), l(stop, 1).map { r -> DelegatingAdapter(ua.g_2 { c, _ -> seen += (c as R0.o_2).a; r }, 0).g(col, null) })
        // Expected to return the application's package name.
        eq("com.crowwe.app", DelegatingAdapter(R9.a_2 { getApplication() }, 0).get())
        lateinit var owner: K.N0_2
        owner = K.N0_2 { seen.add(l(owner.releases, it)) }
        // Cleanup is expected to release once before invoking the callback with null.
        DelegatingAdapter(owner, 0).onSurfaceCleanup()
        eq(l(col, col, l(1, null)), seen)
    }
}
