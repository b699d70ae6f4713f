/*
 * Read-only view of a state record; every getter returns a String.
 */
package br.com.soldanex.pessoas;

public interface Estado
{
    public String getCODIGO();    
    public String getNOME();
    public String getSIGLA();
    public String getCODIGO_IBGE();
}
