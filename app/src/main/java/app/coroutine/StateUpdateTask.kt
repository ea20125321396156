package app.coroutine

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand

class StateUpdateTask(
    private val action: Flow<Any?>,
    private val target: MutableStateFlow<Any?>,
    private val key: Any?,
) : suspend (SharingCommand) -> Unit {

    override suspend fun invoke(command: SharingCommand) {
        // 按命令处理：START 收集到目标；STOP 不处理；STOP_AND_RESET_REPLAY_CACHE 写入初始值
        when (command) {
            // START runs the action with the target as collector.
            SharingCommand.START -> action.collect(target)
            SharingCommand.STOP -> Unit
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                // Resets the target to the initial key, whatever it holds; without a key, resetting
                // is unsupported.
                if (key !== FlowUtils.NO_VALUE) target.value = key
                else throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
            }
        }
    }
}
