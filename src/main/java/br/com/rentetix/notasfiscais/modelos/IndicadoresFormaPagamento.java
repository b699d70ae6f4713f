/*
 * Enumerates cash versus term payment. JSON uses the serialized names "0" and "1", while getValor
 * returns the same values as ints.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public enum IndicadoresFormaPagamento {
    @SerializedName("0") PAGAMENTO_A_VISTA(0),
    @SerializedName("1") PAGAMENTO_A_PRAZO(1);

    private final int valor;

    IndicadoresFormaPagamento(int valor) {
        this.valor = valor;
    }

    public int getValor() {
        return valor;
    }
}
