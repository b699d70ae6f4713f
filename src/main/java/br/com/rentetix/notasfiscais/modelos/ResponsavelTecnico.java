/*
 * Holds four contact strings bound by Gson to CNPJ, CONTATO, EMAIL and FONE. All are stored as
 * given: CNPJ and FONE keep any punctuation, and EMAIL is not matched against a pattern here,
 * unlike the destinatario email in the validator.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class ResponsavelTecnico {

    @SerializedName("CNPJ")
    private String cnpj;

    @SerializedName("CONTATO")
    private String contato;

    @SerializedName("EMAIL")
    private String email;

    @SerializedName("FONE")
    private String fone;

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }
}
