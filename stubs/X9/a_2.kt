// Stand-in for the coroutines intrinsics marker (minified X9.a_2).
package X9

enum class a_2 { COROUTINE_SUSPENDED }
