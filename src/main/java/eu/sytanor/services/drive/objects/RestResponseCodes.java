package eu.sytanor.services.drive.objects;

/**
 * Integer result codes compared by number. Local results use 0, 1 and 10 to 13; server codes use
 * 100 to 107 and 400 to 405. RESULT_FUNCTIONALITY_UNAVAILABLE is 13 even though it is declared
 * after the 100 range. A new code needs a value not already taken.
 */
public final class RestResponseCodes {
    /**
     * The constructor is public, so instances can be made, but every member is a static constant.
     */
    public RestResponseCodes() {
    }

    // TRANSGO local error codes
    /**
     * Result was successfull with valid data.
     */
    public final static int RESULT_SUCCESS = 1;
    /**
     * Result denied and is not successful
     */
    public final static int RESULT_FAIL = 0;
    /**
     * Action is forbidden for selected remote server
     */
    public final static int RESULT_UNSUPPORTED_ACTION_EXCEPTION = 10;
    /**
     * Unknown server or connection error acquired
     */
    public final static int RESULT_UNKNOWN_SERVER_ERROR = 11;
    /**
     * Error returned by server side
     */
    public final static int RESULT_SERVER_API_ERROR = 12;
    /**
     * TRANSGO: TRANS_ID EXISTS IN TWO OR MORE ACCOUNTS
     */
    public static final int MULTI_TRANS_ACCOUNTS = 100;

    /**
     * TRANSGO: user not found
     */
    public static final int USER_NOT_FOUND = 101;
    /**
     * TRANSGO: missing params in request
     */
    public static final int MISSING_PARAMS = 102;
    /**
     * TRANSGO: invalid value in params
     */
    public static final int INVALID_PARAMS = 103;
    /**
     * TRANSGO: user not authorized in restfit (user not activated, removed etc.)
     */
    public static final int USER_NOT_AUTORIZED = 104;

    /**
     * TRANSGO: Cannot add such vehicle in database - duplicated key constraint 
     */
    public static final int DUPLICATED_VEHICLE = 105;
    /**
     * TRANSGO: dictionary type doesn't exist
     */
    public static final int INVALID_DICTIONARY_TYPE = 106;
    
    /**
     * Continues the 100 range directly after INVALID_DICTIONARY_TYPE.
     */
    public static final int UNSUPPORTED_LANGUAGE = 107;
    
    /**
     * RestFit api responses
     */
    public static final int RESULT_FUNCTIONALITY_UNAVAILABLE = 13;
    /**
     * TRANSGO: invalid client id.
     */
    public static final int INVALID_CLIENT_ID = 400;
    /** 
     * TRANSGO: invalid TOKEN.
     */
    public static final int INVALID_TOKEN = 401;
    /** 
     * TRANSGO: token expired.
     */
    public static final int TOKEN_EXPIRED = 402;
    /** 
     * TRANSGO: token authorization failed - invalid scope.
     */
    public static final int INVALID_AUTHORIZATION = 403;
    /** 
     * TRANSGO: resource not available for token.
     */
    public static final int UNAUTHORIZED_ACCESS = 404;
    
    /**
     * Closes the 400 range of token and access codes.
     */
    public static final int UNAUTHORIZED_DATA = 405;

}
