// Stand-in for a minified collector that wraps another collector ([a], kind [b]).
package R0

class o_2(val a: ua.h_2?, val b: Int) : ua.h_2
