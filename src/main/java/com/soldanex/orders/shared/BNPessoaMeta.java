/*
 * Holds one person's goal record as plain strings: the person, a start date, and the planned and
 * achieved goal values. Each field has a plain getter and setter with no checks.
 */
package com.soldanex.orders.shared;

public class BNPessoaMeta extends BNBase {
    private String PESSOA           = "";
    private String DATA_INICIO      = "";

    /**
     * Both goal values start as "0" rather than empty, so a new instance parsed as a number reads
     * as zero.
     */
    private String META_PREVISTA    = "0";
    private String META_REALIZADA   = "0";

    public static final String tipoValorEmVendas       = "1";
	public static final String tipoNumeroDeAtendimentos = "2";

    public BNPessoaMeta() {}

    public String getPESSOA() {
        return PESSOA;
    }

    public void setPESSOA(String PESSOA) {
        this.PESSOA = PESSOA;
    }

    public String getDATA_INICIO() {
		return DATA_INICIO;
	}
    
    public void setDATA_INICIO(String dATA_INICIO) {
		DATA_INICIO = dATA_INICIO;
	}

	public String getMETA_PREVISTA() {
		return META_PREVISTA;
	}
	
	public void setMETA_PREVISTA(String mETA_PREVISTA) {
		META_PREVISTA = mETA_PREVISTA;
	}
	
	public String getMETA_REALIZADA() {
		return META_REALIZADA;
	}
	
	public void setMETA_REALIZADA(String mETA_REALIZADA) {
		META_REALIZADA = mETA_REALIZADA;
	}
}
