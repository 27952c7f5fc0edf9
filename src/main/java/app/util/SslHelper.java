package app.util;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The TLS settings of the downloads: the platform's trust and host checks.
 */
public final class SslHelper {

    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private SslHelper() {
    }

    /** The default TLS context, null where the platform has none. */
    public static SSLContext getSslContext() {
        try {
            return SSLContext.getDefault();
        } catch (NoSuchAlgorithmException e) {
            AppLog.e("SslHelper", "getSslContext", e);
            return null;
        }
    }
}
