/*
 * Client-record configuration error; the parent copies the given list of missing settings into its
 * own list.
 */
package br.com.soldanex.exceptions;

import java.util.List;

/**
 * Exceção para destinatário inválido
 */
public class ConfiguracaoDestinatarioException extends ConfiguracaoException {

    public ConfiguracaoDestinatarioException( List<String> configuracoes ) {
        super("Faltam configurações no cadastro do cliente.", configuracoes);
    }
}
