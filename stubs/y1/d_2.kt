// Stand-in for a minified LinkedHashMap subclass built as (capacity, loadFactor, accessOrder).
package y1

class d_2(capacity: Int, loadFactor: Float, accessOrder: Boolean) : LinkedHashMap<Any?, Any?>(capacity, loadFactor, accessOrder)
