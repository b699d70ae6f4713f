package br.com.soldanex.exceptions;

/**
 * Erro de cancelamento depois de trinta minutos
 */
public class CupomFiscalTritaMinutosException extends NotaFiscalValidarException {
    /**
     * The thirty-minute limit is only text here; the throwing code applies the check.
     */
    public CupomFiscalTritaMinutosException() {
        super("O cupom fiscal não pode ser cancelado após 30 minutos da emissão.");
    }
}
