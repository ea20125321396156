package app.watch

import kotlinx.coroutines.flow.FlowCollector

/** Applies user settings (mode 0) or session state (mode 1) emissions to a WatchViewModel. */
class StateCollector(private val holder: WatchViewModel, private val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?): Unit = TODO("gap")
}
