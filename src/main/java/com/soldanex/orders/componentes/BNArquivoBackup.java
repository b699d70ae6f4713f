/*
 * Carries the date, size and error message of one backup file as a mutable bean; size starts at
 * zero, the error text starts empty, and the date stays null until setDATA is called.
 */
package com.soldanex.orders.componentes;

import java.util.Date;

public class BNArquivoBackup {
    private Date DATA;
    private long TAMANHO;
    private String ERRO = "";

    public BNArquivoBackup(){
        TAMANHO = 0;
    }

    public Date getDATA() {
        return DATA;
    }

    public void setDATA(Date DATA) {
        this.DATA = DATA;
    }

    public long getTAMANHO() {
        return TAMANHO;
    }

    public void setTAMANHO(long TAMANHO) {
        this.TAMANHO = TAMANHO;
    }

    public String getERRO() {
        return ERRO;
    }

    public void setERRO(String ERRO) {
        this.ERRO = ERRO;
    }
}
