// Stand-in for the coroutines flow types (minified ua): flow and collector.
package ua

fun interface g_2 {
    fun g(collector: h_2?, continuation: W9.c_2?): Any?
}
interface h_2
