package br.com.rentetix.shared.assinatura;

import java.io.InputStream;

public class CertificadoA1 extends Certificado {

    private final InputStream certificadoInputStream;
    private final String senha;

    public CertificadoA1(InputStream certificadoInputStream, String senha) {
        this.certificadoInputStream = certificadoInputStream;
        this.senha = senha;
    }

    public InputStream getCertificadoInputStream() {
        return certificadoInputStream;
    }

    public String getSenha() {
        return senha;
    }
}
