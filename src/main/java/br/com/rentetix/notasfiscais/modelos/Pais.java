/*
 * Country record bound by Gson to CODIGO and NOME. The isBrasil method tells a domestic country
 * from a foreign one.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Pais {

    @SerializedName("CODIGO")
    private Integer codigo;

    @SerializedName("NOME")
    private String nome;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Returns true for a null codigo or for 1058, and false for any other code.
     */
    public boolean isBrasil() {
        return codigo == null || codigo == 1058;
    }
}
