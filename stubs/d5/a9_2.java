// Stand-in for the barcode library's raw scanned code; Java so that e keeps a platform type.
package d5;

import android.graphics.Point;

public class a9_2 {
    public int a;
    public String b;
    public String c;
    public byte[] d;
    public Point[] e;
    public int f;
    public Email H;
    public Kv I;
    public Kv L;
    public Wifi M;
    public Kv Q;
    public Kv X;
    public Cal Y;
    public Contact Z;
    public Licence e0;
}
