/*
 * Splits a target's slash-separated path into a parent resource under root and a collection to
 * query.
 */
package serialization

import client.TargetSpec
import proto.QueryTargetMessage
import proto.StructuredQueryMessage

/** Encodes for the server, whose documents are under [root]. */
class ProtoSerializer(val root: String) {
    /** The parent is the document holding the collection, the query reads the collection in the target's order. */
    fun encodeQueryTarget(target: TargetSpec): QueryTargetMessage {
        val i = target.path.lastIndexOf('/')
        // Example with root R: path rooms/a/messages gives parent R/rooms/a and collection
        // messages. Path rooms has no slash, so i is -1, the parent is R and substring(0) keeps
        // the whole path.
        return QueryTargetMessage(if (i < 0) root else "$root/${target.path.substring(0, i)}", StructuredQueryMessage(target.path.substring(i + 1), target.orderBy))
    }
}
