/** Holder of the coroutine scope that DiagnosticsAction kind 3 launches a BackgroundTask in. */
package app.config

import kotlinx.coroutines.CoroutineScope

class ScopeOwner(@JvmField val scope: CoroutineScope)
