package com.raltatia.sdk.framework;

/**
 * Resolves links of netflix video tests through the video link retrieval server.
 */
class TUNetflixURLResolver extends TUMediaURLResolver {

    TUNetflixURLResolver(TTQoSVideoConfig videoConfig) {
        super(videoConfig);
    }

    @Override
    protected String getPlatform() {
        return "netflix";
    }
}
