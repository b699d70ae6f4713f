/*
 * Wraps an X509KeyManager so that, as a TLS client, the connection offers only the alias resolved
 * once for the given certificate, whatever key type or issuers the server asks for. Server-side
 * choices, certificate chains and private keys all come from the wrapped manager. That manager
 * must therefore hold an entry under this alias for the handshake to send a certificate.
 */
package br.com.rentetix.shared.transmissao;

import br.com.rentetix.notasfiscais.utilitarios.CertificadoUtils;
import br.com.rentetix.shared.assinatura.Certificado;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Apresenta na conexão TLS sempre o certificado do emitente.
 */
public class CustomX509KeyManager implements X509KeyManager {

    private final X509KeyManager keyManager;
    private final String alias;

    public CustomX509KeyManager(X509KeyManager keyManager, KeyStore keyStore, Certificado certificado) throws Exception {
        this.keyManager = keyManager;
        // If resolving the alias fails, the exception propagates out of the constructor.
        this.alias = CertificadoUtils.getAlias(keyStore, certificado);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // The arguments are ignored, and the array holds exactly the one alias.
        return new String[]{alias};
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return alias;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return keyManager.getServerAliases(keyType, issuers);
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return keyManager.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return keyManager.getCertificateChain(alias);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return keyManager.getPrivateKey(alias);
    }
}
