package app.job

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.task.RemoteTaskService

/**
 * The video-test service while it is bound; without it the video test plays headless.
 */
class VideoServiceConnection : ServiceConnection {
    @Volatile
    private var service: RemoteTaskService? = null

    fun getService(): RemoteTaskService? = service

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = binder as? RemoteTaskService
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }
}
