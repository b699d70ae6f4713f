/*
 * Unchecked transmission failure that keeps the signed XML with its message, so a handler can
 * still read that XML.
 */
package br.com.rentetix.shared.exceptions;

public class TransmissaoException extends RuntimeException {
    private final String xmlAssinado;

    public TransmissaoException(String message, String xmlAssinado) {
        super(message);
        this.xmlAssinado = xmlAssinado;
    }

    public String getXmlAssinado() {
        return xmlAssinado;
    }
}
