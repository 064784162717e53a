package app.playback

import events.EventSink

/**
 * The events of one video playback test.
 */
class VideoPlayerState : EventSink()
