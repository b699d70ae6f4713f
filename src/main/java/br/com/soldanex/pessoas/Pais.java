/*
 * Read-only view of a country record; every getter returns a String.
 */
package br.com.soldanex.pessoas;

public interface Pais
{
    public String getCODIGO();
    public String getCODIGO_BACEN();
    public String getNOME();
}
