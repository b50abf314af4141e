package com.zaldenex.framework11.model;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.dto.IDTO;
import com.zaldenex.framework11.parser.IParser;

import java.util.Hashtable;

/**
 * The class encapsulates a request for data from the cloud.
 */
public class Request {
    
    /**
     * The request priority attributes define when a request
     * will be processed in relation to other requests.
     */
    public static final int PRIORITY_MAX = 10;
    /**
     * New requests start at PRIORITY_NORM. setPriority stores any int, so this range is not
     * enforced here.
     */
    public static final int PRIORITY_MIN = 1;
    public static final int PRIORITY_NORM = 5;

    /**
     * The request type attribute defines the HTTP request type.  For POST 
     * setPayload() must be called to specify the POST body.
     */
    public static final int TYPE_GET = 0;
    /**
     * TYPE_GET is 0, so the constructors that pass 0 for the type create GET requests.
     */
    public static final int TYPE_POST = 1;

    /*
     * The cache options define how cached data is used with respect to
     * the current request.
     */
    public static final int CACHE_NORMAL = 0;
    /**
     * CACHE_ONLY and CACHE_REPLACE can only be set through setCacheFlag. The constructor and
     * setNoCache choose only between CACHE_NORMAL and CACHE_NEVER.
     */
    public static final int CACHE_ONLY = 1;
    public static final int CACHE_NEVER = 2;
    public static final int CACHE_REPLACE = 3;

    private String mUri;
    /**
     * Built lazily by getCackeKey and kept afterwards. Later URI or payload changes do not alter
     * it until setCacheKey or reset clears it.
     */
    private String mCacheKey;
    private byte[] mPayload;
    private Credentials mCredentials;
    private int mRequestType;
    private int mTimeoutSeconds;
    private int mCacheFlag;
    private int mPriority;
    private IParser mParser;
    private int mParserType;
    private int mRequestId;
    private boolean mNoParse;
    /**
     * Created on the first addProperty, so getProperties returns null until then.
     */
    private Hashtable mProperties;

    /**
     * Construct a request object with the given URI, no credentials,
     * no payload, and default/optional settings.
     * 
     * @param uri The request URI
     */
    public Request(String uri) {
        // Passes no credentials and no payload, a zero timeout and type 0 (TYPE_GET), with caching
        // enabled.
        this(uri, null, null, 0 ,0, false);
    }

    /**
     * Construct a request object with the given URI and credentials,
     * no payload, and default/optional settings.
     * 
     * @param uri The request URI
     * @param credentials The request credentials, or null if none
     */
    public Request(String uri, Credentials credentials) {
        this(uri, credentials, null, 0 ,0, false);
    }

    /**
     * Construct a request object and apply the given URI, credentials, 
     * payload, request type, timeout, and no cache flag.
     * 
     * @param uri The request URI
     * @param credentials The request credentials, or null if none
     * @param payload The request POST payload, if this is a POST
     * @param requestType TYPE_GET or TYPE_POST
     * @param timeoutSeconds The request timeout in seconds
     * @param noCache If true, then the request and response will not be
     * cached.
     */
    public Request(String uri, Credentials credentials, byte[] payload,
    		int requestType, int timeoutSeconds, boolean noCache) {
        mUri = uri;
        mPayload = payload;
        mCredentials = credentials;
        mRequestType = requestType;
        mTimeoutSeconds = timeoutSeconds;
        // noCache maps to CACHE_NEVER, and false maps to CACHE_NORMAL.
        mCacheFlag = noCache ? CACHE_NEVER : CACHE_NORMAL;
        mPriority = PRIORITY_NORM;
        // The request id stays 0. The parser, properties and cache key start null.
        mParserType = 0;
        mNoParse = false;
    }

    /**
     * Return this object to initial values
     */
    public void reset() {
        // Also clears the properties and the cached key, so a reused request computes a new key.
        // The parser set by setParser is kept.
        mUri = null;
        mPayload = null;
        mCredentials = null;
        mRequestType = TYPE_GET;
        mTimeoutSeconds = 0;
        mCacheFlag = CACHE_NORMAL;
        mPriority = PRIORITY_NORM;
        mParserType = 0;
        mRequestId = 0;
        mNoParse = false;
        mProperties = null;
        mCacheKey = null;
    }

    /**
     * Set the request id
     * 
     * @param requestId A number that identifies this request
     */
    public void setRequestId(int requestId) {
    	mRequestId = requestId;
    }

    /**
     * Get the request id
     */
    public int getRequestId() {
    	return mRequestId;
    }

    /**
     * Set the request priority
     * 
     * @param priority See PRIORITY constants above
     */
    public void setPriority(int priority) {
        // No range check, so values outside PRIORITY_MIN..PRIORITY_MAX are stored as given.
        mPriority = priority;
    }

    /**
     * Get the request priority
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * Set the response parser used in background processing of the
     * response.
     * 
     * @param parser The response parser
     */
    public void setParser(IParser parser) {
        mParser = parser;
    }

    /**
     * Set true to disable background parsing of the response
     * 
     * @param noParse True to disable background parsing
     */
    public void setNoParse(boolean noParse) {
        mNoParse = noParse;
    }

    /**
     * Return true if background parsing is disabled
     */
    public boolean isNoParse() {
        return mNoParse;
    }

    /**
     * Get the response parser used in background processing of the
     * response.
     */
    public IParser getParser() {
        return mParser;
    }

    /**
     * Set the type of response parser used to process the data
     * returned by the request
     * 
     * @param parserType The parser type
     */
    public void setParserType(int parserType) {
        mParserType = parserType;
    }

    /**
     * Get the type of response parser used to process the data
     * returned by the request 
     */
    public int getParserType() {
        return mParserType;
    }

    /**
     * Add a property to the map of request properties.
     * 
     * @param key The property key
     * @param value The property value
     */
    public void addProperty(String key, String value) {
        // Creates the map on first use. A repeated key replaces the earlier value, and Hashtable
        // throws NullPointerException on a null key or value.
        if (mProperties == null) {
            mProperties = new Hashtable();
        }
        mProperties.put(key, value);
    }

    /**
     * Get the request properties hash map.
     */
    public Hashtable getProperties() {
        // Returns the stored map itself, or null if no property was ever added.
        return mProperties;
    }

    /**
     * Set the request timeout in seconds
     * 
     * @param timeoutSeconds The number of seconds to use for the request timeout
     */
    public void setTimeoutSeconds(int timeoutSeconds) {
        this.mTimeoutSeconds = timeoutSeconds;
    }

    /**
     * Set the request authentication credentials
     * 
     * @param credentials The request credentials
     */
    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    /**
     * Set the DTO used as a POST payload.  This method sets the payload of the 
     * request using a DTO.  Notice that the request type is set to TYPE_POST, 
     * and the Content-Type property is set accordingly.
     * 
     * 
     * @param payload A data transfer object used as as a POST body
     */
    public void setPayload(IDTO payload) {
        if (payload != null) {
            // Type and Content-Type are set before serializing. If toJson returns null or encoding
            // throws, the request is still marked POST and the previous payload remains.
            setRequestType(TYPE_POST);
            addProperty("Content-Type", C.CONTENT_TYPE_JSON);
            String json = payload.toJson();
            if (json != null) {
                try {
                    mPayload = json.getBytes(C.DEFAULT_ENCODING);
                } catch (Throwable tr) {
                }
            }
        }
    }

    /**
     * Set the JsonModel used as a POST payload.  This method sets the payload 
     * of the request using a JSON model.  Notice that the request type is set 
     * to TYPE_POST, and the Content-Type property is set accordingly.
     * 
     * @param payload A JSON model used as as a POST body
     */
    public void setPayload(JsonModel payload) {
        // Follows the same rules as the IDTO overload. A null JSON string or an encoding failure
        // leaves the earlier payload in place.
        if (payload != null) {
            setRequestType(TYPE_POST);
            addProperty("Content-Type", C.CONTENT_TYPE_JSON);
            String json = payload.toJson();
            if (json != null) {
                try {
                    mPayload = json.getBytes(C.DEFAULT_ENCODING);
                } catch (Throwable tr) {
                }
            }
        }
    }

    /**
     * Set the POST payload.  This method sets the payload and marks the type
     * as POST.
     * 
     * @param payload The payload to use for the POST 
     */
    public void setPayload(byte[] payload) {
        // A null payload clears the body but leaves the request type unchanged, so an earlier POST
        // stays a POST. No Content-Type is added here.
        if (payload != null) {
            setRequestType(TYPE_POST);
        }
        mPayload = payload;
    }

    /**
     * Set the type of request
     * 
     * @param requestType See the TYPE_ constants above
     */
    public void setRequestType(int requestType) {
        this.mRequestType = requestType;
    }

    /**
     * Set the request URI
     * 
     * @param uri The request URI
     */
    public void setUri(String uri) {
        mUri = uri;
    }

    /**
     *  Set the request cache flag.
     *  
     * @param cacheFlag See the cache flag values above
     */
    public void setCacheFlag(int cacheFlag) {
        // Any int is stored as given. The expected values are the CACHE_ constants.
        mCacheFlag = cacheFlag;
    }

    /**
     *  Set the request cache key.
     *  
     * @param cacheKey The request cache key
     */
    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }

    /**
     * Get the request cache key.
     */
    public String getCackeKey() {
        // The key is computed on the first call and then reused. Calling setCacheKey(null) forces
        // a recompute from the current URI and payload.
        if (mCacheKey == null) {
            mCacheKey = makeCacheKey();
        }
        return mCacheKey;
    }

    /**
     * Get the current request cache flag
     */
    public int getCacheFlag() {
        return mCacheFlag;
    }

    /**
     * Get the request timeout in seconds
     */
    public int getTimeoutSeconds() {
        return mTimeoutSeconds;
    }

    /**
     * Get the request credentials
     */
    public Credentials getCredentials() {
        return mCredentials;
    }

    /**
     * Get the request payload
     */
    public byte[] getPayload() {
        return mPayload;
    }

    /**
     * Set the 'no cache' request setting
     * 
     * @param noCache True to disable using the cache 
     */
    public void setNoCache(boolean noCache) {
        // Replaces any CACHE_ONLY or CACHE_REPLACE flag. false gives CACHE_NORMAL.
        mCacheFlag = noCache ? CACHE_NEVER : CACHE_NORMAL;
    }

    /**
     * Get the current request URI
     */
    public String getUri() {
        return mUri;
    }

    /**
     * Get the current request type
     */
    public int getRequestType() {
        return mRequestType;
    }

    /**
     * Return the cache key string computed from the request URI
     */
    private String makeCacheKey() {
        String key;
        // The CRC of the body is appended, so two POSTs to one URI with different bodies are
        // cached separately.
        if (getRequestType() == TYPE_POST) {
            // For postings, the post payload is incorporated in the cache key
            key = getUri() + Util.crc(getPayload());
        } else {
            // A GET key is the bare URI, so requests differing only in payload or properties share
            // a key.
            key = getUri(); 
        }
        return key;
    }

}
