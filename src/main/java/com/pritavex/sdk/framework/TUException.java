/*
 * A checked exception base that stores a name string next to the standard message. The no-argument
 * constructor sets the name to "Exception", and the message constructor uses the message itself as
 * the name, which getException returns. Protected static message texts let subclasses and
 * same-package code build exceptions with the same wording. Some of these texts are String.format
 * patterns.
 */
package com.pritavex.sdk.framework;

/*
    The base exception contains any exception leveled error messages.
*/
public class TUException extends Exception {

    public TUException()
    {
        super();
        exceptionName = "Exception";
    }

    /**
     * Returns the message when built with the string constructor (null if null was passed),
     * otherwise "Exception".
     */
    public String getException()
    {
        return exceptionName;
    }

    /**
     * Package-private, so same-package code can overwrite it. The initializer runs before either
     * constructor body.
     */
    String exceptionName = "Exception";
    public TUException(String message)
    {
        super(message);
        // For example, new TUException(MISSING_API_KEY).getException() returns the same text as
        // getMessage().
        exceptionName = message;
    }

    /*
        Error messages used by various classes.
    */
    protected static final String INITIALIZATION_ERROR = "Initialization Exception. Please initialize the SDK.";
    protected static final String MISSING_API_KEY = "Missing API key. Please initialize with a valid API key.";
    protected static final String INVALID_API_KEY = "Your Examplesoft API Key is an invalid API key. Please initialize with a valid API key.";
    protected static final String MISSING_APPLICATION_REFERENCE = "Missing application reference. Please initialize with application reference.";
    /**
     * Has two %s slots, so String.format needs two arguments here. Giving only one throws
     * MissingFormatArgumentException.
     */
    protected static final String MISSING_DECLARATION_FORMAT = "Missing %s declaration. Please add the '%s' to your app manifest.";
    /**
     * Has a single %s slot, which is filled with the service name actually found.
     */
    protected static final String INVALID_SERVICE_NAME_FORMAT = "The service name must be TutelaSDKService but instead it is %s.";
    protected static final String NULL_OR_INVALID_SERVICE = "The Service passed is NULL or is not extending TutelaSDKService.class.";
    protected static final String NULL_SDK_CONFIG = "TutelaSDKConfig is null. Please add valid TutelaSDKConfig.";
    protected static final String ALREADY_INITIALIZED = "SDK has already been initialized. Please set the configuration before calling initialize methods.";
    protected static final String INVALID_CONTEXT = "Context passed into SDK is missing or not an application context.";
    protected static final String VALUE_OUT_OF_RANGE = "Specified value is below minimum or above maximum threshold. See the Documentation for help.";
    protected static final String DEVICE_NOT_REGISTERED = "This device is currently not registered. Please register the SDK using the API call provided to continue.";
    protected static final String DEVICE_NOT_SUPPORTED = "This device is currently not supported.";
    protected static final String DEVICE_SECURITY_CHECK_FAILED = "Device has failed security check.";
    protected static final String CERTIFICATE_BASE64_DECODE_FAILED = "The Certificate provided failed during Base64 decode.";
    protected static final String CERTIFICATE_EXPIRED = "The Certificate provided has already expired. Please check the validity of the provided certificate.";
    protected static final String CERTIFICATE_NOT_YET_VALID = "The Certificate provided is not valid yet.";
    protected static final String CERTIFICATE_NOT_BASE64 = "The Certificate provided is not a valid Base64 encoded certificate.";
}
