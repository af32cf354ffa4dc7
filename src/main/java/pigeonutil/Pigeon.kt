package pigeonutil

import app.callback.FlutterError
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.J_2
import com.google.firebase.firestore.ServerTimestampBehavior
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.n0_2
import io.flutter.plugins.firebase.firestore.PigeonSource
import io.flutter.plugins.firebase.firestore.PigeonTimestampBehavior
import io.flutter.plugins.firebase.firestore.q_2
import io.flutter.plugins.firebase.firestore.y_2
import java.util.concurrent.ExecutionException

object ErrorReporter {
    /** Fails [result]; a Firestore error goes with its code and message. */
    fun report(result: q_2<*>, e: Exception) {
        val f = (if (e is ExecutionException) e.cause else e) as? J_2
        result.b(if (f == null) e else FlutterError("firebase_firestore", f.message, mapOf("code" to f.code.name, "message" to f.message)))
    }
}

object PigeonConverter {
    fun toSource(source: PigeonSource) = Source.entries[source.ordinal]

    fun toTimestampBehavior(behavior: PigeonTimestampBehavior) = ServerTimestampBehavior.entries[behavior.ordinal]

    /** The snapshot's documents as Dart gets them: path, create and update time in milliseconds, data. */
    fun toQuerySnapshot(snapshot: n0_2, behavior: ServerTimestampBehavior): Any? =
        snapshot.documents.map { y_2().apply { a = it.e?.d(); b = it.c?.toDate()?.time; c = it.d?.toDate()?.time; d = it.a.p(it.b) } }
}

object PipelineRunner {
    /** Builds the pipeline from [stages], runs it with [options] and waits for its snapshot; off the main thread only. */
    fun execute(firestore: FirebaseFirestore, stages: List<*>?, options: Map<*, *>?) = Tasks.await(firestore.pipeline(stages.orEmpty()).execute(options))
}
