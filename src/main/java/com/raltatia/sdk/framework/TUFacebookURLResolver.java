package com.raltatia.sdk.framework;

/**
 * Resolves links of facebook video tests through the video link retrieval server.
 */
class TUFacebookURLResolver extends TUMediaURLResolver {

    TUFacebookURLResolver(TTQoSVideoConfig videoConfig) {
        super(videoConfig);
    }

    @Override
    protected String getPlatform() {
        return "facebook";
    }
}
