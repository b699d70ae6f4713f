/*
 * X509 trust manager that passes every check to the JVM's default X509 trust manager, fetched once
 * per instance when its field initializes. Client chains, server chains and accepted issuers
 * therefore follow the default trust store.
 */
package br.com.rentetix.shared.transmissao;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TransmisaoTrustManager implements X509TrustManager {
    /**
     * Initialized during construction, so a failure to obtain the default manager makes the
     * constructor throw IllegalStateException.
     */
    private final X509TrustManager trustManagerPadrao = obterTrustManagerPadrao();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManagerPadrao.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManagerPadrao.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustManagerPadrao.getAcceptedIssuers();
    }

    private static X509TrustManager obterTrustManagerPadrao() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the default trust store.
            factory.init((KeyStore) null);
            // The first X509 manager the factory returns is used. If there is none, the loop ends
            // and the exception below is thrown.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException ex) {
            throw new IllegalStateException(ex);
        }
        throw new IllegalStateException("X509TrustManager padrão não encontrado");
    }
}
