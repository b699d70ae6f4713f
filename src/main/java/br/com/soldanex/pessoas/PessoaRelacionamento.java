/*
 * Single-value view naming one relationship of a Pessoa, as a String.
 */
package br.com.soldanex.pessoas;

public interface PessoaRelacionamento
{
    public String getRELACIONAMENTO();
}
