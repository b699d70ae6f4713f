/*
 * Gson binds ESTADO_EMBARQUE to an Estados value and LOCAL_EMBARQUE and LOCAL_DESPACHO to plain
 * strings through @SerializedName. Nothing here checks that any of them is present.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Exportacao {

    /**
     * This field is an enum rather than text, so Gson cannot store an unknown name here. A name it
     * cannot match to an Estados constant leaves the field null.
     */
    @SerializedName("ESTADO_EMBARQUE")
    private Estados estadoEmbarque;

    @SerializedName("LOCAL_EMBARQUE")
    private String localEmbarque;

    @SerializedName("LOCAL_DESPACHO")
    private String localDespacho;

    public Estados getEstadoEmbarque() {
        return estadoEmbarque;
    }

    public void setEstadoEmbarque(Estados estadoEmbarque) {
        this.estadoEmbarque = estadoEmbarque;
    }

    public String getLocalEmbarque() {
        return localEmbarque;
    }

    public void setLocalEmbarque(String localEmbarque) {
        this.localEmbarque = localEmbarque;
    }

    public String getLocalDespacho() {
        return localDespacho;
    }

    public void setLocalDespacho(String localDespacho) {
        this.localDespacho = localDespacho;
    }
}
