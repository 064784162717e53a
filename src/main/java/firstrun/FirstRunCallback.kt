package firstrun

import remoteconfig.ConfigListener

/**
 * Hands the remote configuration's readiness on to the first-run controller.
 */
class FirstRunCallback(private val controller: FirstRunController) : ConfigListener {
    override fun onConfigReady() {
        controller.onConfigReady()
    }
}
