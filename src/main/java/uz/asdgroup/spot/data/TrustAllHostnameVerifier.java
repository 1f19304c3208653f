/*
 * HostnameVerifier that delegates each check to the default HttpsURLConnection verifier.
 */
package uz.asdgroup.spot.data;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {
    /**
     * The default is captured at construction, so one set later through setDefaultHostnameVerifier
     * is not picked up.
     */
    private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session); // The default verifier checks the host
    }
}
