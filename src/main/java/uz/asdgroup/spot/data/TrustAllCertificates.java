/*
 * Each of the three trust methods forwards to one X509TrustManager built once in the constructor,
 * so their results and exceptions are exactly those of that manager.
 */
package uz.asdgroup.spot.data;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates with the platform's default trust manager.
 */
public class TrustAllCertificates implements X509TrustManager {
    private final X509TrustManager defaultManager;

    public TrustAllCertificates() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trusted CA certificates.
        factory.init((KeyStore) null);
        // The first manager is cast to X509TrustManager, and if it is another kind, construction
        // fails with ClassCastException.
        defaultManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultManager.getAcceptedIssuers();
    }
}
