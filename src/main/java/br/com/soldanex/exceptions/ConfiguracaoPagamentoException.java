/*
 * Payment configuration error with a fixed message; the parent copies the caller's list of missing
 * settings.
 */
package br.com.soldanex.exceptions;

import java.util.List;

/**
 * Exceção para pagamento inválido
 */
public class ConfiguracaoPagamentoException extends ConfiguracaoException {

    public ConfiguracaoPagamentoException( List<String> configuracoes ) {
        super("Faltam configurações no pagamento.", configuracoes);
    }
}
