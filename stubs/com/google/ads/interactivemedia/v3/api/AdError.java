// Stand-in for the IMA SDK's AdError: no registry serves the SDK. Type, code and message only.
package com.google.ads.interactivemedia.v3.api;

/** An ad error: whether loading or playing failed, a code and a message. */
public class AdError extends Exception {
    private static final long serialVersionUID = 1L;

    public enum AdErrorType { LOAD, PLAY }

    /**
     * Only four codes; the IMA SDK's enum has many more, each with an error number.
     */
    public enum AdErrorCode { INTERNAL_ERROR, VAST_LOAD_TIMEOUT, VAST_EMPTY_RESPONSE, UNKNOWN_ERROR }

    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }
}
