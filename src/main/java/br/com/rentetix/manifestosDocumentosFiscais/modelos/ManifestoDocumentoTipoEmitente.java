/*
 * Lists the emitter types, each constant carrying its code "1" to "3"; the same strings appear in
 * SerializedName for Gson and in valor for getPorValor.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum ManifestoDocumentoTipoEmitente {

    @SerializedName("1")
    SERVICO_TRANSPORTE("1"),
    
    @SerializedName("2")
    CARGA_PROPRIA("2"),
    
    @SerializedName("3")
    SERVICO_TRANSPORTE_CTE("3");

    private final String valor;

    ManifestoDocumentoTipoEmitente(String valor) {
        this.valor = valor;
    }
    
    /**
     * Returns the constant whose code equals valor, e.g. "3" gives SERVICO_TRANSPORTE_CTE;
     * unmatched or null input gives null.
     */
    public static ManifestoDocumentoTipoEmitente getPorValor(String valor) {
        return Arrays.stream(values()).filter(emitente -> emitente.valor.equals(valor)).findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
    
}
