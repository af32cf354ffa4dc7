// Stand-in for a minified completion holder: forwards each result to the caller's callback [b].
package L3

class e_2(val b: (Result<Any?>) -> Unit) : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) = b(result)
}
