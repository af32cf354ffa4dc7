// Stand-in for the minified list builder T9.n_2: forwards to ListUtils.
package T9

object n_2 {
    fun f(x: Long) = lists.ListUtils.of(x)
}
