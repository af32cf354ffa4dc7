package remote

import datastore.RpcDatastore

/** The remote store: server calls go through [datastore] while [canUseNetwork]. */
class NetworkLayer(val canUseNetwork: Boolean, val datastore: RpcDatastore?)
