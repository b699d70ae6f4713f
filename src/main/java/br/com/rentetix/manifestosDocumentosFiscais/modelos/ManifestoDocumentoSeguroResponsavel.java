/*
 * Lists who is responsible for the insurance; each constant holds one code string, used both by
 * Gson through SerializedName and by getPorValor.
 */
package br.com.rentetix.manifestosDocumentosFiscais.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public enum ManifestoDocumentoSeguroResponsavel {

    @SerializedName("1")
    EMITENTE("1"),
    
    @SerializedName("2")
    CONTRATANTE("2");

    private final String valor;

    ManifestoDocumentoSeguroResponsavel(String valor) {
        this.valor = valor;
    }
    
    /**
     * Linear search over values(); an unknown code or null returns null instead of throwing.
     */
    public static ManifestoDocumentoSeguroResponsavel getPorValor(String valor) {
        return Arrays.stream(values()).filter(responsavel -> responsavel.valor.equals(valor)).findFirst().orElse(null);
    }

    public String getValor() {
        return valor;
    }
    
}
