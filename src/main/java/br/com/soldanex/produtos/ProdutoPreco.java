/*
 * Price entry with its own code; the sale price is returned as a String.
 */
package br.com.soldanex.produtos;

import br.com.soldanex.tributacao.HasCodigo;

public interface ProdutoPreco extends HasCodigo
{
    public String getPRECO_VENDA();
}
