/*
 * Stores one phone number as country code, area code, number and extension, plus a type letter and
 * a primary flag. getDESCRICAO_TIPO turns the type letter into a localized label from Android
 * string resources. getTelefoneFormatado builds the display form from DDI, DDD and TELEFONE.
 */
package com.soldanex.orders.shared;

import android.content.Context;

import com.soldanex.orders.R;

import java.io.Serializable;

public class BNPessoaTelefone extends BNBase implements Serializable {

    private String PESSOA = "";
    private String CONTATO = "";
    private String TIPO = ""; // L = Celular, C = Comercial, R = Residência, X = Fax, N = Nextel, D = Recado
    /**
     * Defaults to "N", while the other fields start empty.
     */
    private String PRINCIPAL = "N";
    private String DDI = "";
    private String DDD = "";
    private String TELEFONE = "";
    private String RAMAL = "";

    public String getPESSOA() {
        return PESSOA;
    }

    public void setPESSOA(String PESSOA) {
        this.PESSOA = PESSOA;
    }

    public String getCONTATO() {
        return CONTATO;
    }

    public void setCONTATO(String CONTATO) {
        this.CONTATO = CONTATO;
    }

    public String getPRINCIPAL() {
        return PRINCIPAL;
    }

    public void setPRINCIPAL(String PRINCIPAL) {
        this.PRINCIPAL = PRINCIPAL;
    }

    public String getDDI() {
        return DDI;
    }

    public void setDDI(String DDI) {
        this.DDI = DDI;
    }

    public String getDDD() {
        return DDD;
    }

    public void setDDD(String DDD) {
        this.DDD = DDD;
    }

    public String getTELEFONE() {
        return TELEFONE;
    }

    public void setTELEFONE(String TELEFONE) {
        this.TELEFONE = TELEFONE;
    }

    public String getRAMAL() {
        return RAMAL;
    }

    public void setRAMAL(String RAMAL) {
        this.RAMAL = RAMAL;
    }

    /**
     * The match is exact and case-sensitive. An unrecognized letter, including the empty default,
     * yields "", and a null TIPO makes the string switch throw NullPointerException. The Context
     * is used only to resolve the label resources.
     */
    public String getDESCRICAO_TIPO(Context context) {
        String tipo = getTIPO();

        switch (tipo) {
            case "L":
                return context.getString(R.string.celular);
            case "C":
                return context.getString(R.string.comercial);
            case "R":
                return context.getString(R.string.residencial);
            case "D":
                return context.getString(R.string.recado);
            case "N":
                return context.getString(R.string.nextel);
            case "X":
                return context.getString(R.string.fax);
        }

        return "";
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    /**
     * Each prefix is added only when its part is non-empty. For example, DDI "55", DDD "11" and
     * TELEFONE "1234-5678" give "+55 (11) 1234-5678", while an empty DDI and DDD give just
     * "1234-5678". RAMAL and CONTATO are never included.
     */
    public String getTelefoneFormatado() {
        String telefoneExibido = "";
        if(!this.DDI.isEmpty()){
            telefoneExibido = "+"+DDI+" ";
        }
        if(!this.DDD.isEmpty()){
            telefoneExibido = telefoneExibido+"("+DDD+") ";
        }
        return telefoneExibido + TELEFONE;
    }


}
