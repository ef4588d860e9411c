/*
 * Integer result codes with the same names and values as ResponseCodes plus
 * RESULT_FUNCTIONALITY_UNAVAILABLE: 0/1 outcome, 10 to 13 generic failures, 100 to 107 request
 * problems and 400 to 405 authorization problems.
 */
package eu.jalrefen.rest;

public final class RestResponseCodes {

    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int MULTI_TRANS_ACCOUNTS = 100;
    public static final int MISSING_PARAMS = 102;
    public static final int INVALID_PARAMS = 103;
    public static final int DUPLICATED_VEHICLE = 105;
    public static final int INVALID_DICTIONARY_TYPE = 106;
    public static final int UNSUPPORTED_LANGUAGE = 107;
    /**
     * Token and access codes; 402 TOKEN_EXPIRED and 403 INVALID_AUTHORIZATION are declared further
     * down.
     */
    public static final int INVALID_TOKEN = 401;
    public static final int UNAUTHORIZED_ACCESS = 404;
    public static final int UNAUTHORIZED_DATA = 405;

    public static final int RESULT_UNSUPPORTED_ACTION_EXCEPTION = 10;
    public static final int RESULT_UNKNOWN_SERVER_ERROR = 11;
    public static final int RESULT_SERVER_API_ERROR = 12;
    /**
     * The only constant not also defined in ResponseCodes.
     */
    public static final int RESULT_FUNCTIONALITY_UNAVAILABLE = 13;

    public static final int USER_NOT_FOUND = 101;

    public static final int USER_NOT_AUTORIZED = 104;

    public static final int TOKEN_EXPIRED = 402;

    /**
     * 403 - invalid authorization data
     */
    public static final int INVALID_AUTHORIZATION = 403;

    /**
     * 400 - invalid client id
     */
    public static final int INVALID_CLIENT_ID = 400;
}
