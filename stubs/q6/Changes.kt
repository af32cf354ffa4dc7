// Stand-in for Firestore's document change types (minified q6).
package q6

enum class f { ADDED, REMOVED, MODIFIED, METADATA }
/** A document, keyed by [a]. */
class Doc(val a: Any)
class g_2(val a: f, val b: Doc)
