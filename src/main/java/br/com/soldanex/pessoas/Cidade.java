/*
 * Read-only view of a city: its code, IBGE code and name, all strings.
 */
package br.com.soldanex.pessoas;

public interface Cidade
{
    public String getCODIGO();
    public String getCODIGO_IBGE();
    public String getNOME();
}
