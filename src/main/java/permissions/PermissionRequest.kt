package permissions

import kotlinx.coroutines.CompletableDeferred

/** A permission request; [await] suspends until [granted] is answered. */
class PermissionRequest {
    val granted = CompletableDeferred<Boolean>()

    suspend fun await() = granted.await()
}
