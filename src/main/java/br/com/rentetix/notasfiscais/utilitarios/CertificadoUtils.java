/*
 * Opens the KeyStore that holds a signing certificate and finds the alias of its key. A
 * CertificadoA1 is read from a PKCS#12 stream using its password. Any other Certificado goes
 * through a PKCS#11 token via the SunPKCS11 provider: the provider logs in first, the store is
 * loaded, and getAlias must then find a matching key before the store is returned.
 */
package br.com.rentetix.notasfiscais.utilitarios;

import br.com.rentetix.shared.assinatura.Certificado;
import br.com.rentetix.shared.assinatura.CertificadoA1;
import br.com.rentetix.shared.assinatura.CertificadoA3;

import java.math.BigInteger;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;

public class CertificadoUtils {

    // biblioteca PKCS#11 do token A3 (driver do fabricante; softhsm2 em testes)
    private static final String BIBLIOTECA_PKCS11 = System.getProperty("rentetix.pkcs11.biblioteca",
            "/usr/lib/softhsm/libsofthsm2.so");

    public static KeyStore getKeyStore(Certificado certificado) throws Exception {
        if (certificado instanceof CertificadoA1) {
            CertificadoA1 a1 = (CertificadoA1) certificado;
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(a1.getCertificadoInputStream(), a1.getSenha().toCharArray());
            return keyStore;
        }
        // A configuration string that starts with "--" is taken as inline configuration rather
        // than as a file path.
        Provider provider = Security.getProvider("SunPKCS11").configure("--name=A3\nlibrary=" + BIBLIOTECA_PKCS11);
        Security.addProvider(provider);
        // o PIN do token é pedido pelo CallbackHandler da JVM (propriedade auth.login.defaultCallbackHandler)
        ((AuthProvider) provider).login(null, null);
        KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
        keyStore.load(null, null);
        // The return value is ignored here. The call only serves to make loading fail with
        // IllegalArgumentException when no key matches the certificate.
        getAlias(keyStore, certificado);
        return keyStore;
    }

    // alias da chave do certificado: A1 = primeira chave do arquivo; A3 = número de série (hexadecimal)
    public static String getAlias(KeyStore keyStore, Certificado certificado) throws Exception {
        for (String alias : Collections.list(keyStore.aliases())) {
            // Only key entries count; entries that hold just a certificate are skipped.
            if (!keyStore.isKeyEntry(alias)) {
                continue;
            }
            if (!(certificado instanceof CertificadoA3)) {
                return alias;
            }
            X509Certificate x509 = (X509Certificate) keyStore.getCertificate(alias);
            // The configured serial is parsed as hexadecimal and compared numerically, so "0A1B"
            // and "a1b" both equal 2587. Text that is not valid hex throws NumberFormatException.
            if (x509.getSerialNumber().equals(new BigInteger(((CertificadoA3) certificado).getNumeroSerie(), 16))) {
                return alias;
            }
        }
        throw new IllegalArgumentException("Certificado não encontrado");
    }
}
