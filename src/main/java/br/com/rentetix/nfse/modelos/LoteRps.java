/*
 * Gson-mapped batch of RPS records: a list of Rps objects under LISTA_RPS and a batch number under
 * NUMERO_LOTE. Both fields are nullable, and each setter simply replaces the value.
 */
package br.com.rentetix.nfse.modelos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoteRps {
    @SerializedName("LISTA_RPS")
    private List<Rps> listaRPS;

    @SerializedName("NUMERO_LOTE")
    private Integer numeroLote;

    public List<Rps> getListaRPS() {
        return listaRPS;
    }

    public void setListaRPS(List<Rps> listaRPS) {
        this.listaRPS = listaRPS;
    }

    public Integer getNumeroLote() {
        return numeroLote;
    }

    public void setNumeroLote(Integer numeroLote) {
        this.numeroLote = numeroLote;
    }
}
