package com.raltatia.sdk.framework;

/**
 * Resolves links of youtube video tests through the video link retrieval server.
 */
class TUYoutubeURLResolver extends TUMediaURLResolver {

    TUYoutubeURLResolver(TTQoSVideoConfig videoConfig) {
        super(videoConfig);
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }
}
