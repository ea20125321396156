/** LifecycleJobObserver's default start (kind 3) and stop (kind 4) actions. */
package S2

@Suppress("ClassName")
class g_2(private val kind: Int) : () -> Unit {
    override fun invoke(): Unit = TODO("gap")
}
