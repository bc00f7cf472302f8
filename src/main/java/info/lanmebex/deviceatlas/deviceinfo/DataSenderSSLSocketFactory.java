package info.lanmebex.deviceatlas.deviceinfo;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory DataSender uses for https endpoints, made once with the platform's
 * default key and trust managers.
 */
class DataSenderSSLSocketFactory {
    private static SSLSocketFactory instance;

    static synchronized SSLSocketFactory getSocketFactoryInstance() throws DataSenderSSLSocketFactoryException {
        if (instance == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, null);
                instance = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new DataSenderSSLSocketFactoryException(e);
            }
        }
        return instance;
    }
}
