package br.com.soldanex.exceptions;

import br.com.soldanex.produtos.Produto;

import java.util.ArrayList;
import java.util.List;

/**
 * Exceção de configuração tributária de produto
 */
public class ConfiguracaoTributariaException extends ConfiguracaoException {

    private String produtoCodigo = "";
    private String produtoNome = "";

    /**
     * A null produto throws NullPointerException here; codigo and nome are read once and kept.
     */
    public ConfiguracaoTributariaException( Produto produto, List<String> configuracoes ) {
        super("Faltam configurações tributárias no produto.", configuracoes );
        this.produtoCodigo = produto.getCODIGO();
        this.produtoNome = produto.getNOME();
    }

    public ConfiguracaoTributariaException( Produto produto, String mensagem ) {
        // Starts from an empty list, then appends mensagem through the live list the getter
        // returns, leaving exactly one entry.
        this(produto, new ArrayList<String>() );
        this.getConfiguracoesInvalidas().add(mensagem);
    }

    /**
     * Retorna o valor da variável produtoCodigo
     *
     * @return produtoCodigo
     */
    public String getProdutoCodigo( ) {
        return produtoCodigo;
    }

    /**
     * Retorna o valor da variável produtoNome
     *
     * @return produtoNome
     */
    public String getProdutoNome( ) {
        return produtoNome;
    }
}
