/** Context-bound message callback handed to the settings task: shows the message as a toast. */
package tasks

import android.content.Context
import android.widget.Toast

class MessageTask(private val kind: Int, private val context: Context) : (String) -> Unit {
    override fun invoke(message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
