/** Context-bound callback handed to a screen task: copies the result (the device id) to the clipboard, then hands it on. */
package app.actions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class ContextAction(
    private val context: Context,
    private val kind: Int,
    private val callback: (Any?) -> Unit,
) : (Any?) -> Unit {
    /**
     * The clipboard is set before the callback runs. A null result is copied as the text "null".
     */
    override fun invoke(result: Any?) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("device id", result.toString()))
        callback(result)
    }
}
