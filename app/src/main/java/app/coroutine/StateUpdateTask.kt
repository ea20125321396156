package app.coroutine

class StateUpdateTask(
    private val action: FlowOperator,
    private val target: FlowSource,
    private val key: Any?,
) : suspend (UpdateKind) -> Unit {

    override suspend fun invoke(updateKind: UpdateKind) {
        // 按命令序号处理：0 收集到目标；1 不处理；2 写入初始值
        when (updateKind.ordinal) {
            // Case 0 runs the action with the target as collector.
            0 -> action(target)
            1 -> Unit
            2 -> {
                // Resets the target to the initial key, whatever it holds; without a key, resetting
                // is unsupported.
                if (key !== FlowUtils.NO_VALUE) target.value = key
                else throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
