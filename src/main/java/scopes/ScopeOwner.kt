/*
 * Requires implementers to expose a CoroutineScope; ScopeHolder is an alias for the same
 * interface.
 */
package scopes

import kotlinx.coroutines.CoroutineScope

interface ScopeOwner {
    val scope: CoroutineScope
}

typealias ScopeHolder = ScopeOwner
