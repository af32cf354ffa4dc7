// Stand-in for the media player's data source errors (minified q1).
package q1

class q_2 : Exception()
/** Error with a reason code [a]. */
class i_2(val a: Int) : Exception()
