package media

class Controller {
    var released = false

    companion object {
        fun release(controller: Controller) {
            controller.released = true
        }
    }
}
