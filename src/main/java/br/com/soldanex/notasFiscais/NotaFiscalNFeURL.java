/*
 * Read-only view of a service URL entry: environment, service, address and version.
 */
package br.com.soldanex.notasFiscais;

public interface NotaFiscalNFeURL {

    public String getAMBIENTE();

    public String getSERVICO();

    public String getURL();

    public String getVERSAO();

}
