/*
 * Holds one email address of a person or contact, with three one-letter flags.
 */
package com.soldanex.orders.shared;

import java.io.Serializable;

public class BNPessoaEmail extends BNBase implements Serializable {

    /**
     * PESSOA and CONTATO are stored as plain strings and start empty.
     */
    private String PESSOA = "";
    private String CONTATO = "";
    private String EMAIL = "";
    /**
     * The flags default to "N". BNPessoa.getEMAIL treats an entry as primary only when PRINCIPAL
     * equals exactly "S": lowercase values never match, and a null value makes that call throw.
     */
    private String PRINCIPAL = "N";
    private String PADRAO_NFE = "N";
    private String EXCLUSIVO = "N";

        public String getPESSOA() {
            return PESSOA;
        }

        public void setPESSOA(String valor) {
            this.PESSOA = valor;
        }

        public String getCONTATO() {
            return CONTATO;
        }

        public void setCONTATO(String valor) {
            this.CONTATO = valor;
        }

        public String getEMAIL() {
            return EMAIL;
        }

        public void setEMAIL(String valor) {
            this.EMAIL = valor;
        }

        public String getPRINCIPAL() {
            return PRINCIPAL;
        }

        public void setPRINCIPAL(String valor) {
            this.PRINCIPAL = valor;
        }

        public String getPADRAO_NFE() {
            return PADRAO_NFE;
        }

        public void setPADRAO_NFE(String valor) {
            this.PADRAO_NFE = valor;
        }

        public String getEXCLUSIVO() {
            return EXCLUSIVO;
        }

        public void setEXCLUSIVO(String valor) {
            this.EXCLUSIVO = valor;
        }


}
