/*
 * String code contract extended by Pessoa, PessoaEndereco, Produto, ProdutoGrade and ProdutoPreco.
 */
package br.com.soldanex.tributacao;

public interface HasCodigo
{
    public String getCODIGO();
}
