/*
 * Plain value holder for one transport volume of a nota fiscal, read through the
 * NotaFiscalTransporteVolume interface getters and filled through the setters. Every field is text
 * and starts as an empty string, so a new instance returns "" from each getter until it is set.
 */
package com.soldanex.orders.notaFiscal;

import br.com.soldanex.notasFiscais.NotaFiscalTransporteVolume;

import com.soldanex.orders.shared.BNBase;

public class BNNotaFiscalTransporteVolume extends BNBase implements NotaFiscalTransporteVolume {

    //region ===== Atributos =====

    private String QUANTIDADE = "";

    private String ESPECIE = "";

    private String MARCA = "";

    private String NUMERACAO = "";

    /**
     * Both weights are kept as strings exactly as given; nothing here parses them or checks that
     * net weight is not above gross weight.
     */
    private String PESO_LIQUIDO = "";

    private String PESO_BRUTO= "";

    //endregion

    //region ===== Getters e Setters =====

    @Override
    public String getQUANTIDADE() {
        return QUANTIDADE;
    }

    /**
     * The setters here store the argument as is, with no trimming or validation, so passing null
     * replaces the empty-string default.
     */
    public void setQUANTIDADE(String QUANTIDADE) {
        this.QUANTIDADE = QUANTIDADE;
    }

    @Override
    public String getESPECIE() {
        return ESPECIE;
    }

    public void setESPECIE(String ESPECIE) {
        this.ESPECIE = ESPECIE;
    }

    @Override
    public String getMARCA() {
        return MARCA;
    }

    public void setMARCA(String MARCA) {
        this.MARCA = MARCA;
    }

    @Override
    public String getNUMERACAO() {
        return NUMERACAO;
    }

    public void setNUMERACAO(String NUMERACAO) {
        this.NUMERACAO = NUMERACAO;
    }

    @Override
    public String getPESO_LIQUIDO() {
        return PESO_LIQUIDO;
    }

    public void setPESO_LIQUIDO(String PESO_LIQUIDO) {
        this.PESO_LIQUIDO = PESO_LIQUIDO;
    }

    @Override
    public String getPESO_BRUTO() {
        return PESO_BRUTO;
    }

    public void setPESO_BRUTO(String PESO_BRUTO) {
        this.PESO_BRUTO = PESO_BRUTO;
    }
    //endregion
}
