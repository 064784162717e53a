/*
 * Binder-side video service that passes unbind requests and resource registrations on to the
 * VideoCallback assigned from outside. The RemoteResultCallback given to setCallback is kept in a
 * separate field.
 */
package app.job

import app.model.NetworkInfo2
import app.model.TaskRequest
import app.task.RemoteResultCallback
import app.task.RemoteTaskService
import mapper.VideoResourceMapper
import remote.RemoteVideoStub
import remote.VideoCallback
import playerversion.ExoPlayerVersionChecker

class VideoServiceStub(private val videoTestDataMapper: ExoPlayerVersionChecker,
                       private val videoResourceMapper: VideoResourceMapper): RemoteVideoStub(), RemoteTaskService {
    override fun unbind() {
        // Does nothing until callback is assigned.
        callback?.unbind()
    }

    /**
     * Copies duration, url and platform name into a new NetworkInfo2; nothing is sent while callback is
     * null.
     */
    override fun register(videoResource: TaskRequest) {
        " register() called with: resource = $videoResource" // debug
        val networkInfo = NetworkInfo2()
        networkInfo.duration = videoResource.duration
        networkInfo.address = videoResource.url
        networkInfo.name = videoResource.platform.platformName
        callback?.onVideoResource(networkInfo)
    }

    override fun setCallback(resultCallback: RemoteResultCallback?) {
         listener = resultCallback
    }
    /**
     * Set by setCallback; register and unbind use callback, not this field.
     */
    private var listener: RemoteResultCallback? = null
    /**
     * Public so the owner can attach the receiver of resources and unbind requests; while it is
     * null both calls do nothing.
     */
    var callback: VideoCallback? = null
}
