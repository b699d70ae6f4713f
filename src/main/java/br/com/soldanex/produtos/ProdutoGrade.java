/*
 * Grid information of a product; it adds nothing beyond HasCodigo's code.
 */
package br.com.soldanex.produtos;

import br.com.soldanex.tributacao.HasCodigo;

public interface ProdutoGrade extends HasCodigo
{
    
}
