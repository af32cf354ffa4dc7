// Stand-in for minified r5.g_2: the same provider as R9.a_2.
package r5

typealias g_2 = R9.a_2
