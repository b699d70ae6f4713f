package br.com.soldanex.exceptions;

import java.util.List;

/**
 * Exceção para não adicionar um item por erro de configuração
 */
public class ConfiguracaoItemException extends ConfiguracaoException {
    /**
     * Item settings problems, catchable as ConfiguracaoException with the other configuration
     * errors.
     */
    public ConfiguracaoItemException( List<String> configuracoes ) {
        super("Faltam configurações para adicionar o item.", configuracoes);
    }
}
