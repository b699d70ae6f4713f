/*
 * Result of generating a Pix charge: status, amount, BR code and creation data, exposed both as
 * public fields and through accessors.
 */
package com.soldanex.orders.shared;

public class RetornoGeracaoPix {
	
	public String status;
	public PixValor valor;
	public String brcode;
	public PixCalendario calendario;
	
    /**
     * PixValor and PixCalendario are inner classes, not static ones, so creating one directly
     * needs an enclosing RetornoGeracaoPix instance, as in outer.new PixValor().
     */
    public class PixValor {
		public String original;
		public String getOriginal() {
			return original;
		}
		public void setOriginal(String original) {
			this.original = original;
		}
    }
    public class PixCalendario {
		public String criacao;
		public String getCriacao() {
			return criacao;
		}
		public void setCriacao(String criacao) {
			this.criacao = criacao;
		}
    }
		
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public PixValor getValor() {
		return valor;
	}
	public void setValor(PixValor valor) {
		this.valor = valor;
	}
	public String getBrcode() {
		return brcode;
	}
	public void setBrcode(String brcode) {
		this.brcode = brcode;
	}
	public PixCalendario getCalendario() {
		return calendario;
	}
	public void setCalendario(PixCalendario calendario) {
		this.calendario = calendario;
	}
	
}
