/*
 * Serializable set of extra payment terms: discount kind, value kind, discount value, day count
 * and applied rate. All are boxed and null until set. getDescricao turns the discount fields into
 * a short text by matching the kind codes against the getValor codes of
 * DescontoBoletoDialog.TipoValor and TipoDesconto.
 */
package com.soldanex.orders.atendimentos;

import br.com.soldanex.utils.BigDecimalEx;

import java.io.Serializable;

public class BNPagamentoInformacoesAdicionais implements Serializable {

    private Integer TIPO_DESCONTO;
    private Integer TIPO_VALOR;
    private Double VALOR_DESCONTO;
    private Integer NUMERO_DIAS;
    private Double TAXA_APLICADA;

    /**
     * Returns "" when TIPO_VALOR is null. Otherwise it builds "(desconto de <value> <kind>)", and
     * NUMERO_DIAS and TAXA_APLICADA play no part.
     */
    public String getDescricao() {

        String descricao = "";
        if (TIPO_VALOR == null)
            return descricao;

        String tipoDesconto = "";

        if (TIPO_VALOR.intValue() == DescontoBoletoDialog.TipoValor.VALOR.getValor()) {
            // Fixed amounts get an "R$ " prefix in front of the formatted value.
            descricao = "R$ " + new BigDecimalEx(VALOR_DESCONTO).formatar();
        } else if (TIPO_VALOR.intValue() == DescontoBoletoDialog.TipoValor.PERCENTUAL.getValor()) {
            // Percent values drop every ",00" in the formatted text, so a formatted "10,00" gives
            // "10%" while "2,50" stays "2,50%".
            descricao = new BigDecimalEx(VALOR_DESCONTO).formatar().replace(",00","") + "%";
        }

        if (TIPO_DESCONTO.intValue() == DescontoBoletoDialog.TipoDesconto.FIXO.getValor()) {
            tipoDesconto = "fixo";
        } else if (TIPO_DESCONTO.intValue() == DescontoBoletoDialog.TipoDesconto.ANTECIPACAO_VALOR.getValor()) {
            tipoDesconto = "por antecipação";
        }

        // An unmatched code leaves its part empty, but the prefix and parentheses are still added;
        // value kind VALOR with kind FIXO gives "(desconto de R$ <formatted> fixo)".
        descricao = "(desconto de " + descricao + " " + tipoDesconto + ")";

        return descricao;
    }

    public Integer getTIPO_DESCONTO() {
        return TIPO_DESCONTO;
    }

    public void setTIPO_DESCONTO(Integer TIPO_DESCONTO) {
        this.TIPO_DESCONTO = TIPO_DESCONTO;
    }

    public Integer getTIPO_VALOR() {
        return TIPO_VALOR;
    }

    public void setTIPO_VALOR(Integer TIPO_VALOR) {
        this.TIPO_VALOR = TIPO_VALOR;
    }

    public Double getVALOR_DESCONTO() {
        return VALOR_DESCONTO;
    }

    public void setVALOR_DESCONTO(Double VALOR_DESCONTO) {
        this.VALOR_DESCONTO = VALOR_DESCONTO;
    }

    public Integer getNUMERO_DIAS() {
        return NUMERO_DIAS;
    }

    public void setNUMERO_DIAS(Integer NUMERO_DIAS) {
        this.NUMERO_DIAS = NUMERO_DIAS;
    }

    public Double getTAXA_APLICADA() {
        return TAXA_APLICADA;
    }

    public void setTAXA_APLICADA(Double TAXA_APLICADA) {
        this.TAXA_APLICADA = TAXA_APLICADA;
    }
}
