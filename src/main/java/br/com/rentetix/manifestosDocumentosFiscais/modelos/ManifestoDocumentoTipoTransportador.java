/*
 * Lists the transporter types ETC, TAC and CTC with codes "1", "2" and "3", shared by Gson's
 * SerializedName mapping and getPorValor.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum ManifestoDocumentoTipoTransportador {

    @SerializedName("1")
    ETC("1"),
    
    @SerializedName("2")
    TAC("2"),
    
    @SerializedName("3")
    CTC("3");

    private final String valor;

    ManifestoDocumentoTipoTransportador(String valor) {
        this.valor = valor;
    }
    
    /**
     * Scans the constants in declaration order; "2" returns TAC, while an unknown code or null
     * returns null.
     */
    public static ManifestoDocumentoTipoTransportador getPorValor(String valor) {
        return Arrays.stream(values()).filter(transportador -> transportador.valor.equals(valor)).findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
    
}
