package client

import remote.NetworkLayer

/** The database client; [remoteHolder] holds its current network layer. */
class DatabaseClient(val remoteHolder: RemoteHolder)

class RemoteHolder(@Volatile var current: NetworkLayer?)

/** What a query reads: a collection path and its sort order. */
data class TargetSpec(val path: String, val orderBy: List<String>)

/** A query on the collection at [path]; callers cache its target in [cachedTarget]. */
class QueryModel(val path: String, val sortOrder: List<String> = emptyList()) {
    var cachedTarget: TargetSpec? = null

    fun buildTarget(order: List<String>) = TargetSpec(path, order)
}
