/*
 * Holds a contact person attached to a person record, with its own email and phone lists. It turns
 * the one-letter contact type into a localized label through the Android Context resources.
 */
package com.soldanex.orders.shared;

import android.content.Context;

import com.soldanex.orders.R;

import java.util.ArrayList;

public class BNPessoaContato extends BNBase {

    private String NOME = "";
    /**
     * One-letter type code read by getDESCRICAO_TIPO_CONTATO; it starts empty.
     */
    private String TIPO_CONTATO = "";
    private String PESSOA = "";
    private String PESSOA_CONTATO = "";
    private String INFORMACOES_ADICIONAIS = "";
    /**
     * Both lists start empty. The setters store the given reference, so a list passed in stays
     * shared with the caller.
     */
    private ArrayList<BNPessoaEmail> EMAILS = new ArrayList<>();
    private ArrayList<BNPessoaTelefone> TELEFONES = new ArrayList<>();

        public String getNOME() {
            return NOME;
        }

        public void setNOME(String valor) {
            this.NOME = valor;
        }

        public String getTIPO_CONTATO() {
            return TIPO_CONTATO;
        }

        public void setTIPO_CONTATO(String valor) {
            this.TIPO_CONTATO = valor;
        }

        public String getINFORMACOES_ADICIONAIS() {
            return INFORMACOES_ADICIONAIS;
        }

        public void setINFORMACOES_ADICIONAIS(String valor) {
            this.INFORMACOES_ADICIONAIS = valor;
        }

        public ArrayList<BNPessoaEmail> getEMAILS() {
            return EMAILS;
        }

        public void setEMAILS(ArrayList<BNPessoaEmail> valor) {
            this.EMAILS = valor;
        }

        public ArrayList<BNPessoaTelefone> getTELEFONES() {
            return TELEFONES;
        }

        public void setTELEFONES(ArrayList<BNPessoaTelefone> valor) {
            this.TELEFONES = valor;
        }

        public String getPESSOA() {
            return PESSOA;
        }

        public void setPESSOA(String valor) {
            this.PESSOA = valor;
        }

        public String getPESSOA_CONTATO() {
            return PESSOA_CONTATO;
        }

        public void setPESSOA_CONTATO(String valor) {
            this.PESSOA_CONTATO = valor;
        }

        /**
         * Maps "C", "F", "T", "A" and "O" to string resources. Any other code, including the empty
         * default, falls through to the administrativo label, so an unset type displays the same
         * as "A". TIPO_CONTATO must be non-null, because switching on a null String throws
         * NullPointerException.
         */
        public String getDESCRICAO_TIPO_CONTATO(Context context) {
        switch (this.TIPO_CONTATO) {
            case "C":
                return context.getString(R.string.comercial);
            case "F":
                return context.getString(R.string.financeiro);
            case "T":
                return context.getString(R.string.tecnico);
            case "A":
                return context.getString(R.string.administrativo);
            case "O":
                return  context.getString(R.string.outro);

        }
        return  context.getString(R.string.administrativo);
    }

}
