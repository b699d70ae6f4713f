package com.soldanex.orders.configuracoes;

/** Itens que o widget de voz lê sobre o cliente ("S"/"N"), tabela configuracoes_speech. */
public class BNConfiguracoesSpeech {
    private String APELIDO_CLIENTE = "S";
    private String LIMITE_CREDITO = "S";
    private String VALOR_MEDIO_COMPRA_CLIENTE = "S";
    private String DATA_ULTIMO_ATENDIMENTO = "S";
    private String VALOR_ULTIMO_ATENDIMENTO = "S";
    private String PRODUTOS_MAIS_VENDIDOS = "S";

    public String getAPELIDO_CLIENTE() {
        return APELIDO_CLIENTE;
    }

    public void setAPELIDO_CLIENTE(String valor) {
        APELIDO_CLIENTE = valor;
    }

    public String getLIMITE_CREDITO() {
        return LIMITE_CREDITO;
    }

    public void setLIMITE_CREDITO(String valor) {
        LIMITE_CREDITO = valor;
    }

    public String getVALOR_MEDIO_COMPRA_CLIENTE() {
        return VALOR_MEDIO_COMPRA_CLIENTE;
    }

    public void setVALOR_MEDIO_COMPRA_CLIENTE(String valor) {
        VALOR_MEDIO_COMPRA_CLIENTE = valor;
    }

    public String getDATA_ULTIMO_ATENDIMENTO() {
        return DATA_ULTIMO_ATENDIMENTO;
    }

    public void setDATA_ULTIMO_ATENDIMENTO(String valor) {
        DATA_ULTIMO_ATENDIMENTO = valor;
    }

    public String getVALOR_ULTIMO_ATENDIMENTO() {
        return VALOR_ULTIMO_ATENDIMENTO;
    }

    public void setVALOR_ULTIMO_ATENDIMENTO(String valor) {
        VALOR_ULTIMO_ATENDIMENTO = valor;
    }

    public String getPRODUTOS_MAIS_VENDIDOS() {
        return PRODUTOS_MAIS_VENDIDOS;
    }

    public void setPRODUTOS_MAIS_VENDIDOS(String valor) {
        PRODUTOS_MAIS_VENDIDOS = valor;
    }
}
