package br.com.soldanex.exceptions;

import java.util.List;

/**
 * Exceção para a configuração na unidade de negócio
 */
public class ConfiguracaoUnidadeNegocioException extends ConfiguracaoException {
    /**
     * Business-unit settings problems; an empty list leaves only the headline message.
     */
    public ConfiguracaoUnidadeNegocioException( List<String> configuracoes ) {
        super("Faltam configurações na unidade de negócio.", configuracoes );
    }
}
