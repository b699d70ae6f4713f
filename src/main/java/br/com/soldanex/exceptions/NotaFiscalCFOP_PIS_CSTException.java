package br.com.soldanex.exceptions;

/**
 * Exceção para inconsistência de configuração do CFOP
 */
public class NotaFiscalCFOP_PIS_CSTException extends NotaFiscalValidarException {
    public NotaFiscalCFOP_PIS_CSTException() {
        // Fixed message only; no CFOP, product or CST value is attached.
        super("A configuração de CFOP - PIS_CST está incorreta.");
    }
}
