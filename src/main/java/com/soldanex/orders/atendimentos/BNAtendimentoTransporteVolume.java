/*
 * Describes the shipping volumes of an atendimento: quantity, kind, brand, numbering, and net and
 * gross weights. Each is kept as text that starts empty, with get/set pairs that store values
 * without parsing or checks.
 */
package com.soldanex.orders.atendimentos;

import com.soldanex.orders.shared.BNBase;

public class BNAtendimentoTransporteVolume extends BNBase {

    private String ATENDIMENTO = "";
    /**
     * Quantity and both weights are strings here, so an unset value reads as "" rather than zero,
     * and code doing arithmetic with them has to handle the empty case.
     */
    private String QUANTIDADE = "";
    private String ESPECIE = "";
    private String MARCA = "";
    private String NUMERACAO = "";
    private String PESO_LIQUIDO = "";
    private String PESO_BRUTO = "";

    public String getATENDIMENTO() {
        return ATENDIMENTO;
    }

    public void setATENDIMENTO(String atendimento) {
        ATENDIMENTO = atendimento;
    }

    public String getQUANTIDADE() {
        return QUANTIDADE;
    }

    public void setQUANTIDADE(String quantidade) {
        QUANTIDADE = quantidade;
    }

    public String getESPECIE() {
        return ESPECIE;
    }

    public void setESPECIE(String especie) {
        ESPECIE = especie;
    }

    public String getMARCA() {
        return MARCA;
    }

    public void setMARCA(String marca) {
        MARCA = marca;
    }

    public String getNUMERACAO() {
        return NUMERACAO;
    }

    public void setNUMERACAO(String numeracao) {
        NUMERACAO = numeracao;
    }

    public String getPESO_LIQUIDO() {
        return PESO_LIQUIDO;
    }

    public void setPESO_LIQUIDO(String pesoLiquido) {
        PESO_LIQUIDO = pesoLiquido;
    }

    public String getPESO_BRUTO() {
        return PESO_BRUTO;
    }

    public void setPESO_BRUTO(String pesoBruto) {
        PESO_BRUTO = pesoBruto;
    }
}
