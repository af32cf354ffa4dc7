package capture

import java.util.concurrent.Executor

/** Takes captures: each submitted one waits in [pending] with the executor and callback its events go to. */
class CaptureController {
    val pending = ArrayList<Triple<CaptureConfig?, Executor?, Any?>>()

    fun submit(config: CaptureConfig?, executor: Executor?, callback: Any?) {
        pending.add(Triple(config, executor, callback))
    }
}
