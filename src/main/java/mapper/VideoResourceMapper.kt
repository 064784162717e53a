package mapper

/**
 * Handed to the video-test service, which does not use it yet.
 */
class VideoResourceMapper
