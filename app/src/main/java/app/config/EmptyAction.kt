/** LifecycleJobObserver's default start (kind 3) and stop (kind 4) actions: Kotlin's `{}` defaults, nothing to run. */
package app.config

@Suppress("unused")
class EmptyAction(private val kind: Int) : () -> Unit {
    /**
     * Returns Unit at once, whatever kind was given.
     */
    override fun invoke() = Unit
}
