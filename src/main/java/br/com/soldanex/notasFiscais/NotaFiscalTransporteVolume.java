/*
 * Read-only transported volume of a note: kind, brand, numbering, gross and net weight, and
 * quantity, all as text.
 */
package br.com.soldanex.notasFiscais;

import br.com.soldanex.tributacao.HasCodigo;

public interface NotaFiscalTransporteVolume extends HasCodigo {

    public String getESPECIE();

    public String getMARCA();

    public String getNUMERACAO();

    public String getPESO_BRUTO();

    public String getPESO_LIQUIDO();

    public String getQUANTIDADE();

}
