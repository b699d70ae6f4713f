/*
 * Unchecked exception for XML that fails validation. It holds the validation type, the validator's
 * text and the offending XML, and getMessage reports the type's message.
 */
package br.com.rentetix.shared.exceptions;

public class ValidacaoXmlException extends RuntimeException {
    private final TiposValidacao tipoValidacao;
    private final String mensagemValidador;
    private final String xml;

    public ValidacaoXmlException(TiposValidacao tipoValidacao) {
        // Both texts default to empty strings, so the getters return empty strings rather than
        // null and no suppressed exception is added.
        this(tipoValidacao, "", "");
    }

    public ValidacaoXmlException(TiposValidacao tipoValidacao, String ex, String xml) {
        this.tipoValidacao = tipoValidacao;
        this.mensagemValidador = ex;
        this.xml = xml;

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

    public String getMensagemValidador() {
        return mensagemValidador;
    }

    public String getXml() {
        return xml;
    }
}
