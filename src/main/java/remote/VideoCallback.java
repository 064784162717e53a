package remote;

import app.model.NetworkInfo2;

/**
 * Hears of the videos the video-test service is asked to play.
 */
public interface VideoCallback {
    void unbind();

    void onVideoResource(NetworkInfo2 resource);
}
