/*
 * Holds one address of a person, with country, state and city as nested objects plus free-text
 * state and city fields. getENDERECO_FORMATADO builds a one-line, comma-separated address. It
 * chooses between the nested city and state and the free-text pair according to
 * Utils.isPaisCidadesEstadosBaixado for the country code. The street, number, district and
 * complement getters turn null into "" so the builder can call isEmpty on them.
 */
package com.soldanex.orders.shared;

import android.content.Context;

import com.soldanex.orders.R;
import com.soldanex.orders.componentes.Utils;

import java.io.Serializable;

public class BNPessoaEndereco extends BNBase implements Serializable {

    private String TIPO = "";
    /**
     * Defaults to "" rather than "N"; BNPessoa.getENDERECO treats only "S" as primary.
     */
    private String PRINCIPAL = "";
    private BNPais PAIS = new BNPais();
    private BNEstado ESTADO = new BNEstado();
    private String ESTADO_ESTRANGEIRO = "";
    private BNCidade CIDADE = new BNCidade();
    private String CIDADE_ESTRANGEIRA = "";
    private String CEP = "";
    private String ENDERECO = "";
    private String NUMERO = "";
    private String COMPLEMENTO = "";
    private String BAIRRO = "";
    private String CAIXA_POSTAL = "";
    private String DESCRICAO = "";
    private String CONTATO_ALTERNATIVO = "";
    private String POSICIONAMENTO_LATITUDE = "";
    private String POSICIONAMENTO_LONGITUDE = "";

        /**
         * Replaces the initializer's country with a new BNPais whose five fields are set to "".
         * This keeps getPAIS().getCODIGO() non-null and empty until a real country is set, and
         * BNPessoa.getPAIS reads that empty code as no country.
         */
        public BNPessoaEndereco() {

            // Inicializa o país com todos os campos vazios
            BNPais pais = new BNPais();
            pais.setCODIGO("");
            pais.setNOME("");
            pais.setSIGLA("");
            pais.setSIGLA_2("");
            pais.setCODIGO_BACEN("");
            setPAIS(pais);
        }

        public String getPRINCIPAL() {
            return PRINCIPAL;
        }

        public void setPRINCIPAL(String valor) {
            this.PRINCIPAL = valor;
        }

        public String getCEP() {
            return CEP;
        }

        public void setCEP(String valor) {
            this.CEP = valor;
        }

        /**
         * Formats the address with the complement included.
         */
        public String getENDERECO_FORMATADO(Context context) {
            return getENDERECO_FORMATADO(context, true);
        }

        /**
         * Appends the parts in order, each followed by ", ": the street, then the number only when
         * the street is present, then the complement when requested, then the district. City and
         * state come last, joined by " - ". Example: street "Rua A", number "10", empty
         * complement, district "Centro", a country whose data is downloaded, city "Campinas" and
         * state "SP" give "Rua A, 10, Centro, Campinas - SP".
         */
        public String getENDERECO_FORMATADO(Context context, boolean usar_complemento) {

        String endereco_formatado = "";
        if (!getENDERECO().isEmpty()) {
            endereco_formatado = getENDERECO() + ", ";
            if (!getNUMERO().isEmpty()) {
                endereco_formatado += getNUMERO() + ", ";
            }
        }

        if ((usar_complemento) && (!getCOMPLEMENTO().isEmpty())) {
            endereco_formatado += getCOMPLEMENTO() + ", ";
        }

        if (!getBAIRRO().isEmpty()) {
            endereco_formatado += getBAIRRO() + ", ";
        }

        // getPAIS must be non-null here. When the check returns false, CIDADE_ESTRANGEIRA and
        // ESTADO_ESTRANGEIRO are used instead, and they must be non-null because their getters do
        // not turn null into "".
        if (Utils.isPaisCidadesEstadosBaixado(getPAIS().getCODIGO())) {
            // The city name and state acronym come from the nested BNCidade and BNEstado, which
            // must not be null.
            if (!getCIDADE().getNOME().isEmpty()) {
                endereco_formatado += getCIDADE().getNOME();
            }
        
            if (!getESTADO().getSIGLA().isEmpty()) {
                endereco_formatado += " - " + getESTADO().getSIGLA();
            }

        } else {

            if (!getCIDADE_ESTRANGEIRA().isEmpty()) {
                endereco_formatado += getCIDADE_ESTRANGEIRA();
            }

            if (!getESTADO_ESTRANGEIRO().isEmpty()) {
                endereco_formatado += " - " + getESTADO_ESTRANGEIRO();
            }

        }

        return endereco_formatado;
        }

        public BNPais getPAIS() {
            return PAIS;
        }

        public void setPAIS(BNPais valor) {
            this.PAIS = valor;
        }

        public BNEstado getESTADO() {
            return ESTADO;
        }

        public void setESTADO(BNEstado valor) {
            this.ESTADO = valor;
        }

        public String getESTADO_ESTRANGEIRO() {
            return ESTADO_ESTRANGEIRO;
        }

        public void setESTADO_ESTRANGEIRO(String valor) {
        this.ESTADO_ESTRANGEIRO = valor;
    }


        public BNCidade getCIDADE() {
            return CIDADE;
        }

        public void setCIDADE(BNCidade valor) {
            this.CIDADE = valor;
        }

        public String getCIDADE_ESTRANGEIRA() {
            return CIDADE_ESTRANGEIRA;
        }

        public void setCIDADE_ESTRANGEIRA(String valor) {
            this.CIDADE_ESTRANGEIRA = valor;
        }

        /**
         * Like getNUMERO, getBAIRRO and getCOMPLEMENTO, this maps a null field to "" so the
         * formatter's isEmpty checks do not throw.
         */
        public String getENDERECO() {

            if (ENDERECO == null) {
                return "";
            }

            return ENDERECO;
        }

        public void setENDERECO(String valor) {
            this.ENDERECO = valor;
        }

        public String getNUMERO() {

            if (NUMERO == null) {
                return "";
            }

            return NUMERO;
        }

        public void setNUMERO(String valor) {
            this.NUMERO = valor;
        }

        public String getBAIRRO() {

            if (BAIRRO == null) {
                return "";
            }

            return BAIRRO;
        }

        public void setBAIRRO(String valor) {
            this.BAIRRO = valor;
        }

        public String getCOMPLEMENTO() {

            if (COMPLEMENTO == null) {
                return "";
            }

            return COMPLEMENTO;
        }

        public void setCOMPLEMENTO(String valor) {
            this.COMPLEMENTO = valor;
        }

        public String getCAIXA_POSTAL() {
            return CAIXA_POSTAL;
        }

        public void setCAIXA_POSTAL(String valor) {
            this.CAIXA_POSTAL = valor;
        }

        public String getDESCRICAO() {
            return DESCRICAO;
        }

        public void setDESCRICAO(String valor) {
            this.DESCRICAO = valor;
        }

        public String getCONTATO_ALTERNATIVO() {
            return CONTATO_ALTERNATIVO;
        }

        public void setCONTATO_ALTERNATIVO(String valor) {
            this.CONTATO_ALTERNATIVO = valor;
        }

        /**
         * True only when both coordinates are non-empty and neither is the exact text "0". It
         * compares text, not numbers, so a latitude of "0.0" passes.
         */
        public boolean isPOSICIONAMENTO_DEFINIDO() {
            return ((!getPOSICIONAMENTO_LATITUDE().isEmpty()) && (!getPOSICIONAMENTO_LATITUDE().equals("0")) &&
                    (!getPOSICIONAMENTO_LONGITUDE().isEmpty()) && (!getPOSICIONAMENTO_LONGITUDE().equals("0")));


        }

        public String getPOSICIONAMENTO_LATITUDE() {
            return POSICIONAMENTO_LATITUDE;
        }

        public void setPOSICIONAMENTO_LATITUDE(String valor) {
            this.POSICIONAMENTO_LATITUDE = valor;
        }

        public String getPOSICIONAMENTO_LONGITUDE() {
            return POSICIONAMENTO_LONGITUDE;
        }

        public void setPOSICIONAMENTO_LONGITUDE(String valor) {
            this.POSICIONAMENTO_LONGITUDE = valor;
        }

        /**
         * Maps "R", "C", "B" and "E" to string resources. Any other code, including the empty
         * default, yields "", whereas BNPessoaContato falls back to a label. TIPO must be non-null
         * for the switch.
         */
        public String getDESCRICAO_TIPO(Context context) {
            switch (getTIPO()) {
                case "R":
                    return context.getString(R.string.residencial);
                case "C":
                    return context.getString(R.string.comercial);
                case "B":  // B. Cobrança
                    return context.getString(R.string.cobranca);
                case "E":
                    return context.getString(R.string.entrega);
            }

            return "";
        }

        public String getTIPO() {
            return TIPO;
        }

        public void setTIPO(String valor) {
            this.TIPO = valor;
        }
}
