// Stand-in for the media player's DASH media source state; Java so that w0 keeps a platform type.
package v1;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class g_2 {
    public Dispatcher g0 = new Dispatcher();
    public w1.c_2 w0;
    public int B0;
    public long C0 = -9223372036854775807L;
    public Policy Y;
    public Handler t0 = new Handler(Looper.getMainLooper());
    public Runnable l0;
    public IOException s0;
    public boolean x0 = true;
    public long y0;
    public long z0;
    public int D0;
    public final Object j0 = new Object();
    public Uri u0;
    public long A0 = -9223372036854775807L;
    /** Calls of z, x, A, v and w, each as its name and arguments. */
    public final List<List<Object>> calls = new ArrayList<>();

    public void z(boolean b) { calls.add(Arrays.asList("z", b)); }
    public void x(IOException e) { calls.add(Arrays.asList("x", e)); }
    public void A(w1.UtcTiming t, Object parser) { calls.add(Arrays.asList("A", t, parser)); }
    public void v() { calls.add(Arrays.asList("v")); }
    public void w(M1.r_2 l, long elapsedMs, long durationMs) { calls.add(Arrays.asList("w", l, elapsedMs, durationMs)); }
}
