/** Context-bound callback handed to a screen task. */
package app.actions

import android.content.Context

class ContextAction(
    private val context: Context,
    private val kind: Int,
    private val callback: (Any?) -> Unit,
) : (Any?) -> Unit {
    override fun invoke(result: Any?): Unit = TODO("gap")
}
