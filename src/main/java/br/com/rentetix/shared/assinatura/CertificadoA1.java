/*
 * Keeps an A1 certificate's bytes and its password. The constructor drains the given stream into
 * memory, so the caller's stream is consumed there.
 */
package br.com.rentetix.shared.assinatura;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CertificadoA1 extends Certificado {

    // o arquivo é lido uma vez e guardado: cada uso do certificado recebe um stream novo
    private final byte[] certificado;
    private final String senha;

    /**
     * A null stream leaves the bytes null. A read failure is rethrown as an unchecked exception.
     */
    public CertificadoA1(InputStream certificadoInputStream, String senha) {
        try {
            this.certificado = certificadoInputStream == null ? null : IOUtils.toByteArray(certificadoInputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.senha = senha;
    }

    public InputStream getCertificadoInputStream() {
        // This returns null when the object was built with a null stream.
        return certificado == null ? null : new ByteArrayInputStream(certificado);
    }

    public String getSenha() {
        return senha;
    }
}
