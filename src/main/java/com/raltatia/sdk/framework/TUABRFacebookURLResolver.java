package com.raltatia.sdk.framework;

/**
 * Resolves links of facebook-abr video tests through the video link retrieval server.
 */
class TUABRFacebookURLResolver extends TUMediaURLResolver {

    TUABRFacebookURLResolver(TTQoSVideoConfig videoConfig) {
        super(videoConfig);
    }

    @Override
    protected String getPlatform() {
        return "facebook-abr";
    }
}
