/*
 * Exposes a person's maximum sale discount, kept as a String rather than a number.
 */
package br.com.soldanex.pessoas;

public interface PessoaComercialVenda
{
    public String getDESCONTO_MAXIMO();
}
