// Stand-in for a minified raw-value getter interface.
package A5

interface N_2 {
    fun a(): Any?
}
