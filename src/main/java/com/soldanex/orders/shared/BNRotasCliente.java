/*
 * Serializable entry for one customer on a route: code, display name, address, position and
 * whether the customer was served.
 */
package com.soldanex.orders.shared;

import java.io.Serializable;

public class BNRotasCliente implements Serializable{
	
	private String CLIENTE  		= "";
	private String CLIENTE_NOME 	= "";
	/**
	 * Starts as a fresh address object, not null; Java serialization of this class also serializes
	 * it, so its type must be serializable whenever it is non-null.
	 */
	private BNPessoaEndereco ENDERECO = new BNPessoaEndereco();	
	private String ORDEM		= "";
	private boolean ATENDIDO	= false;
	
	public String getCLIENTE() {
		return CLIENTE;
	}
	public void setCLIENTE(String clIENTE) {
		CLIENTE = clIENTE;
	}
	public String getCLIENTE_NOME() {
		return CLIENTE_NOME;
	}
	public void setCLIENTE_NOME(String cLIENTE_NOME) {
		CLIENTE_NOME = cLIENTE_NOME;
	}
	public String getORDEM() {
		return ORDEM;
	}
	public void setORDEM(String oRDEM) {
		ORDEM = oRDEM;
	}
	public BNPessoaEndereco getENDERECO() {
		return ENDERECO;
	}
	public void setENDERECO(BNPessoaEndereco eNDERECO) {
		ENDERECO = eNDERECO;
	}
	public boolean isATENDIDO() {
		return ATENDIDO;
	}
	public void setATENDIDO(boolean aTENDIDO) {
		ATENDIDO = aTENDIDO;
	}
}
