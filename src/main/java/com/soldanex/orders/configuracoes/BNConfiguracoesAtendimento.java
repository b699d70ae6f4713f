package com.soldanex.orders.configuracoes;

import java.io.Serializable;

/** Regras de atendimento da licença ("S"/"N"; OPERACOES_FISCAIS lista os códigos de operação fiscal liberados). */
public class BNConfiguracoesAtendimento implements Serializable {
    private String FORCA_VENDAS_SOMENTE_ONLINE = "N";
    private String FORCA_VENDAS_GPS_OBRIGATORIO = "N";
    private String RESTRICAO_VENDA_INADIMPLENTES = "1";
    private String OPERACOES_FISCAIS = "1";
    private String PERMITIR_DESCONTO_FINALIZACAO = "N";
    private String PERMITIR_ACRESCIMO_FINALIZACAO = "N";
    private String PERMITIR_DESCONTO_BOLETO = "N";
    private String GERAR_BOLETOS_SEM_NOTA = "N";
    private String CONTA_CORRENTE = "N";

    public String getFORCA_VENDAS_SOMENTE_ONLINE() {
        return FORCA_VENDAS_SOMENTE_ONLINE;
    }

    public String getFORCA_VENDAS_GPS_OBRIGATORIO() {
        return FORCA_VENDAS_GPS_OBRIGATORIO;
    }

    public String getRESTRICAO_VENDA_INADIMPLENTES() {
        return RESTRICAO_VENDA_INADIMPLENTES;
    }

    public String getOPERACOES_FISCAIS() {
        return OPERACOES_FISCAIS;
    }

    public String getPERMITIR_DESCONTO_FINALIZACAO() {
        return PERMITIR_DESCONTO_FINALIZACAO;
    }

    public String getPERMITIR_ACRESCIMO_FINALIZACAO() {
        return PERMITIR_ACRESCIMO_FINALIZACAO;
    }

    public String getPERMITIR_DESCONTO_BOLETO() {
        return PERMITIR_DESCONTO_BOLETO;
    }

    public String getGERAR_BOLETOS_SEM_NOTA() {
        return GERAR_BOLETOS_SEM_NOTA;
    }

    public String getCONTA_CORRENTE() {
        return CONTA_CORRENTE;
    }
}
