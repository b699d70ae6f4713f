package br.com.soldanex.exceptions;

/**
 * Exceção quando o contribuinte é isento de IE
 */
public class NotaFiscalIsentoNaoPermitidoException extends NotaFiscalValidarException {
    public NotaFiscalIsentoNaoPermitidoException() {
        // The embedded newline makes the message display on two lines.
        super("Não é possível gerar a nota fiscal.\nA SEFAZ do destinatário não permite Contribuinte isento de Inscrição Estadual em operações interestaduais.");
    }
}
