package br.com.soldanex.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Exceção genérica para indicar um erro de configuração
 */
public class ConfiguracaoException extends Exception {

    /**
     * Armazena a lista de configurações como avisos ou erros
     */
    private List<String> configuracoesInvalidas = new ArrayList<>();

    public ConfiguracaoException( String mensagem, List<String> configuracoes ) {
        super(mensagem);
        // Copies the entries, so later edits to the caller's list are not seen here; a null list
        // throws NullPointerException.
        this.configuracoesInvalidas.addAll(configuracoes);
    }

    /**
     * Retorna o valor da variável configuracoesInvalidas
     *
     * @return configuracoesInvalidas
     */
    public List<String> getConfiguracoesInvalidas( ) {
        // Returns the internal list itself, so adding to it changes the reported problems.
        return configuracoesInvalidas;
    }
}
