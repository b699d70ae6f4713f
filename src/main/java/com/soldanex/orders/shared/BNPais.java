/*
 * Holds a country record as plain strings. It satisfies the Pais interface and is Serializable, so
 * it can travel inside a serialized BNPessoaEndereco.
 */
package com.soldanex.orders.shared;

import br.com.soldanex.pessoas.Pais;

import java.io.Serializable;

public class BNPais implements Serializable, Pais {

    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * stores null. BNPessoa.getPAIS calls isEmpty on getCODIGO, so CODIGO must not be null.
     */
    private String CODIGO = "";
    private String NOME = "";
    private String SIGLA = "";
    private String SIGLA_2 = "";
    private String CODIGO_BACEN = "";

        @Override
        public String getCODIGO() {
            return CODIGO;
        }

        public void setCODIGO(String valor) {
            this.CODIGO = valor;
        }

        @Override
        public String getNOME() {
            return NOME;
        }

        public void setNOME(String valor) {
            this.NOME = valor;
        }

        public String getSIGLA() {
            return SIGLA;
        }

        public void setSIGLA(String valor) {
            this.SIGLA = valor;
        }

        @Override
        public String getCODIGO_BACEN() {
            return CODIGO_BACEN;
        }

        public void setCODIGO_BACEN(String valor) {
            this.CODIGO_BACEN = valor;
        }

        public String getSIGLA_2() {
            return SIGLA_2;
        }

        public void setSIGLA_2(String valor) {
        this.SIGLA_2 = valor;
    }
}
