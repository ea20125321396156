/** Context-bound message callback handed to the settings task. */
package tasks

import android.content.Context

class MessageTask(private val kind: Int, private val context: Context) : (String) -> Unit {
    override fun invoke(message: String): Unit = TODO("gap")
}
