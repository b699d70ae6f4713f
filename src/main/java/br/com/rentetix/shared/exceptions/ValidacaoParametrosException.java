/*
 * Unchecked exception for rejected service parameters. Its message always comes from the
 * validation type, and detail text is attached only as a suppressed exception.
 */
package br.com.rentetix.shared.exceptions;

public class ValidacaoParametrosException extends RuntimeException {
    private final TiposValidacao tipoValidacao;

    public ValidacaoParametrosException(TiposValidacao tipoValidacao) {
        // An empty detail string means no suppressed exception is added.
        this(tipoValidacao, "");
    }

    public ValidacaoParametrosException(TiposValidacao tipoValidacao, String ex) {
        this.tipoValidacao = tipoValidacao;
        if (ex != null && !ex.isEmpty()) {
            this.addSuppressed(new RuntimeException(ex));
        }
    }

    public TiposValidacao getTipoValidacao() {
        return tipoValidacao;
    }

    @Override
    public String getMessage() {
         return tipoValidacao.getMensagem();
    }
}
