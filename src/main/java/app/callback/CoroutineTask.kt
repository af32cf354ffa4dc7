package app.callback

import kotlinx.coroutines.CoroutineScope
import permissions.PermissionRequest

/** Suspending work run by TaskUtils; kind 14 waits for a permission request's answer. */
class CoroutineTask(val target: Any?, val completion: Any?, val kind: Int) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = if (kind == 14) (target as PermissionRequest).await() else null
}
