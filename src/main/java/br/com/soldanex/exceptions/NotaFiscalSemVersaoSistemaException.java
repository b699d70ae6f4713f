/*
 * Validation error whose fixed message reports that the system version for NF-e is missing.
 */
package br.com.soldanex.exceptions;

public class NotaFiscalSemVersaoSistemaException extends NotaFiscalValidarException {
    public NotaFiscalSemVersaoSistemaException() {
        super("Não foi informado o versão do sistema para NF-e.");
    }
}
