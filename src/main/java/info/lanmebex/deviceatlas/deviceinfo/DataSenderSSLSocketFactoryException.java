package info.lanmebex.deviceatlas.deviceinfo;

/**
 * The TLS socket factory for sending could not be set up.
 */
public class DataSenderSSLSocketFactoryException extends Exception {
    public DataSenderSSLSocketFactoryException(Throwable cause) {
        super(cause);
    }
}
