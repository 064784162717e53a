package com.raltatia.sdk.framework;

/**
 * Resolves links of generic video tests through the video link retrieval server.
 */
class TUGenericURLResolver extends TUMediaURLResolver {

    TUGenericURLResolver(TTQoSVideoConfig videoConfig) {
        super(videoConfig);
    }

    @Override
    protected String getPlatform() {
        return "generic";
    }
}
