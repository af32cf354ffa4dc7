package datastore

import calls.CallProvider
import queue.WorkQueue
import serialization.ProtoSerializer

/** Server calls of the remote store: encoded with [serializer], sent on [channel]; results are handled on [workQueue]. */
class RpcDatastore(val serializer: ProtoSerializer, val channel: RpcChannel, val workQueue: WorkQueue)

/** Opens calls through [callProvider]; their listeners run on [workerQueue]. */
class RpcChannel(val callProvider: CallProvider, val workerQueue: WorkQueue)
