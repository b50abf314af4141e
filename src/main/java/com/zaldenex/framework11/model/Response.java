package com.zaldenex.framework11.model;

/**
 * Encapsulates a cloud response
 *
 */
public class Response {

    public static final int OK = 0;
    /**
     * UNKNOWN is negative; isError() reports true for it.
     */
    public static final int UNKNOWN = -1;

    private IModel mPayload;
    private String mErrorText;
    private int mErrorCode;
    private int mRequestId;
    private Request mRequest;

    /** 
     * Construct a response with the given payload
     * 
     * @param payload The response payload
     */
    public Response(IModel payload) {
        // The error code stays 0 (OK) and the error text null, so this response is never an error.
        mPayload = payload;
    }

    /**
     * Construct a response with an exception error
     *  
     * @param errorText The exception text
     * @param errorCode The error code
     */
    public Response(String errorText, int errorCode) {
        // Any code other than OK (0) makes isError() true. A 0 code is treated as success
        // even when the text is set.
        mErrorText = errorText;
        mErrorCode = errorCode;
    }

    /**
     * Set the request id
     *
     * @param requestId A number that identifies this request
     */
    public void setRequestId(int requestId) {
        // Not taken from the request automatically. It stays 0 until set.
        mRequestId = requestId;
    }

    /**
     * Get the request id
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * Return true if an error occurred during the request processing
     */
    public boolean isError() {
        // Only OK (0) gives false; UNKNOWN (-1) gives true.
        return getErrorCode() != OK;
    }

    /**
     * Get the error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Get the error text
     */
    public String getErrorText() {
        return mErrorText;
    }

    /**
     * Get the response payload
     */
    public IModel getPayload() {
        return mPayload;
    }

    /**
     * Get the response request
     */
    public Request getRequest() {
        return mRequest;
    }

    /**
     * Set the response request
     */
    public void setRequest(Request request) {
        mRequest = request;
    }

}
