/** LifecycleJobObserver's default start (kind 3) and stop (kind 4) actions: Kotlin's `{}` defaults, nothing to run. */
package S2

@Suppress("ClassName", "unused")
class g_2(private val kind: Int) : () -> Unit {
    override fun invoke() = Unit
}
