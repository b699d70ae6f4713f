package br.com.soldanex.exceptions;

import java.util.List;

/**
 * Exceção quando não foi configurada a transportadora corretamente
 */
public class ConfiguracaoTransportadoraException extends ConfiguracaoException {

    /**
     * Carrier record problems; the fixed headline stays separate from the per-setting list
     * entries.
     */
    public ConfiguracaoTransportadoraException( List<String> configuracoes ) {
        super("Faltam configurações no cadastro da transportadora.", configuracoes);
    }
}
