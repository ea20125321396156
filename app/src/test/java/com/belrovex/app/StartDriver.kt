/*
 * Runs the app under Robolectric against a local StubServer and plays a script of user actions
 * read from the START_ACTIONS environment variable, one action per line. After the first launch
 * and after each action it lets the main looper and background threads run, opens any activity the
 * app started, then writes the screen's texts, new warning logs and a PNG of the window as a
 * numbered step in the output folder. A stack of activity controllers models the back stack: act
 * and follow push and pop it and move the lifecycles of its top two entries in the order Android
 * uses, so top is the activity the next action hits.
 */
package com.belrovex.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.startup.InitializationProvider
import com.belrovex.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration
import com.google.gson.JsonParser

/** The start command's host (not a test): runs the app against the stub server, acts as the user, shows each screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartDriver {
    /**
     * Activity controllers in start order; the last one is the foreground activity that top reads
     * and that actions target.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val server = StubServer.start(0)
    private val top get() = stack.last().get()
    /**
     * How many ShadowLog lines earlier steps have already read, so logs() reports each line once.
     */
    private var logged = 0
    /**
     * Output folder from the start.dir system property (target/start by default), emptied when the
     * driver is created so files from an earlier run do not mix in.
     */
    private val out = File(System.getProperty("start.dir", "target/start")).apply { deleteRecursively(); mkdirs() }

    /**
     * Each line goes both to standard output and to screens.txt in the output folder.
     */
    private fun say(line: String) = println(line).also { File(out, "screens.txt").appendText(line + "\n") }

    /**
     * Each round advances the paused main looper 50 ms and also sleeps 50 ms of real time, so work
     * on other threads, such as HTTP calls to the server, can finish and post back; the default
     * 1500 ms is 30 rounds, and wait:4 gives 80.
     */
    private fun settle(millis: Long = 1500) = repeat((millis / 50).toInt()) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }

    /**
     * A Compose root is read breadth-first from its unmerged tree, each level being the children
     * of the previous one until a level comes out empty, so each Text node is visited on its own;
     * other view groups are searched child by child, and plain views give nothing.
     */
    private fun nodes(v: View): List<SemanticsNode> = when (v) {
        is ViewRootForTest -> generateSequence(listOf(v.semanticsOwner.unmergedRootSemanticsNode)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
        is ViewGroup -> (0 until v.childCount).flatMap { nodes(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Static text pieces plus an editable field's current text; a node with neither gives an empty
     * list.
     */
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun act(action: String) {
        // Splits at the first colon only, so a config:{...} argument keeps its own colons; a bare
        // verb such as back gets an empty argument.
        val (verb, arg) = action.split(':', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        val c = stack.last()
        when (verb) {
            "tap" -> {
                // Finds the first node whose texts include the argument exactly and taps its
                // centre; a down and an up at the same time and point make a click, not a drag.
                val at = (nodes(top.window.decorView).firstOrNull { arg in it.texts() } ?: error("no \"$arg\" on screen")).boundsInWindow.center
                val t = SystemClock.uptimeMillis()
                for (a in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) top.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, a, at.x, at.y, 0))
            }
            "type" -> nodes(top.window.decorView).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(arg))
            "back" -> (top as ComponentActivity).onBackPressedDispatcher.onBackPressed()
            "wait" -> settle(arg.toLong() * 1000)
            "background" -> c.userLeaving().pause().stop()
            "leave" -> c.pause().stop()
            "config" -> say("  server config now ${server.publishConfig(JsonParser.parseString(arg).asJsonObject)}")
            "foreground" -> c.restart().resume()
            else -> error("unknown action $action (tap:<text> type:<text> back wait:<s> background leave foreground config:<json>)")
        }
        // If the action finished the top activity, it is paused and popped, the one below is
        // brought back with restart and resume, and only then is the finished one stopped and
        // destroyed, as Android orders the switch; with nothing below, the stack is left empty and
        // show reports that.
        if (top.isFinishing) { c.pause(); stack.removeLast(); stack.lastOrNull()?.restart()?.resume(); c.stop().destroy() }
    }

    /** Opens the app's own activities that were started; other apps' intents are only reported. */
    private fun follow() {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return
        // A target class that cannot be loaded as an Activity counts as outside the app, as does
        // an intent with no component, where the !! throws inside runCatching.
        val own = runCatching { Class.forName(next.component!!.className).asSubclass(Activity::class.java) }.getOrNull()
        // For a chooser the wrapped intent is reported, otherwise the intent itself.
        val inner = next.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: next
        if (own == null) say("  started outside the app: $next -> $inner ${inner.extras?.let { e -> e.keySet().associateWith { e.get(it) } }}")
        else { val c = stack.last(); c.pause(); stack += Robolectric.buildActivity(own, next).setup(); c.stop() }
        // Settles and recurses, so an activity that starts another while launching is followed
        // too; the recursion ends once no started intent is left.
        settle(); follow()
    }

    /** The app's log lines of warning level and above since the last step. */
    private fun logs() = ShadowLog.getLogs().drop(logged).also { logged += it.size }.filter { it.type >= Log.WARN }
        .forEach { say("  ${"VDIWEA"[it.type - Log.VERBOSE]}/${it.tag}: ${it.msg}") }

    private fun show(step: Int) {
        // Warnings are drained first, so lines logged during this step appear under it even when
        // no activity is left.
        logs()
        if (stack.isEmpty()) return say("  (no activity left)")
        val root = top.window.decorView
        nodes(root).flatMap { it.texts() }.forEach { say("  $it") }
        // createBitmap rejects a zero width or height, so a window that has not been laid out
        // still gets a 1×1 image.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        // Step 3 becomes 03.png, so the files sort in step order up to step 99.
        val png = File(out, "%02d.png".format(step))
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        say("  -> ${png.absolutePath}")
    }

    /**
     * Runs as a JUnit test under Robolectric but asserts nothing; it fails only when an action
     * throws, for example a tap on text that is not on screen.
     */
    @Test
    fun run() {
        // Android installs the manifest's content providers (androidx.startup: ProcessLifecycleOwner) at process start.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        (RuntimeEnvironment.getApplication() as BelroVexApp).dependencies().apiClient.baseUrl = server.baseUrl()
        say("stub server: ${server.baseUrl()}")
        // setup() takes the launcher through create, start, resume and visible, so it is in the
        // foreground before step 0 is shown.
        stack += Robolectric.buildActivity(MainActivity::class.java).setup()
        say("[0] start")
        settle()
        show(0)
        // Blank lines are skipped and take no step number, so the i-th non-blank action becomes
        // step i+1 and its screenshot is named to match.
        System.getenv("START_ACTIONS").orEmpty().lines().filter { it.isNotBlank() }.forEachIndexed { i, a ->
            say("[${i + 1}] $a")
            act(a)
            settle()
            follow()
            show(i + 1)
        }
        server.close()
    }
}
