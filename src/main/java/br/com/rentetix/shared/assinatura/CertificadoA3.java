/*
 * Identifies an A3 certificate only by its serial number. It carries no password, so AssinadorXml
 * loads its key with a null password.
 */
package br.com.rentetix.shared.assinatura;

public class CertificadoA3 extends Certificado {

    private final String numeroSerie;

    public CertificadoA3(String numeroSerie) {
        this.numeroSerie = numeroSerie;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }
}
