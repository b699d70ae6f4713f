/*
 * Unchecked exception for signing failures that pairs a validation type with optional detail text.
 * getMessage reports the type's message, and the detail stays readable through its getter.
 */
package br.com.rentetix.shared.exceptions;

public class AssinaturaException extends RuntimeException {
    private final TiposValidacao tipoValidacao;
    private final String mensagemException;

    public AssinaturaException(TiposValidacao tipoValidacao, String mensagemException) {
        this.tipoValidacao = tipoValidacao;
        this.mensagemException = mensagemException;

        // Null or empty detail adds no suppressed exception, so callers inspecting suppressed
        // entries see one only when text was given.
        if (mensagemException != null && !mensagemException.isEmpty()) {
            this.addSuppressed(new RuntimeException(mensagemException));
        }
    }

    public TiposValidacao getTipoValidacao() {
        return tipoValidacao;
    }

    @Override
    public String getMessage() {
        return tipoValidacao.getMensagem();
    }

    public String getMensagemException() {
        return mensagemException;
    }
}
