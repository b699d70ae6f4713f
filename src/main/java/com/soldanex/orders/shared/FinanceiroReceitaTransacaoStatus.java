/*
 * Transaction status with a numeric-string code for each constant, looked up either by that code
 * or by constant name.
 */
package com.soldanex.orders.shared;

import com.amazonaws.util.StringUtils;

public enum FinanceiroReceitaTransacaoStatus {
	ATIVA("1"),
	CONCLUIDA("2"),
	REMOVIDA_PELO_USUARIO_RECEBEDOR("3"),
	REMOVIDA_PELO_PSP("4");
	
	private String codigo;
	
	FinanceiroReceitaTransacaoStatus(String codigo){
		this.codigo = codigo;
	}
	public String getCodigo(){
		return this.codigo;
	}
	/**
	 * Tries the code first, then the exact constant name: "2" gives CONCLUIDA, "ATIVA" gives
	 * ATIVA, and blank or unmatched input gives null.
	 */
	public static FinanceiroReceitaTransacaoStatus getEnum(String status){
		
		if (StringUtils.isBlank(status))
			return null;
		
		FinanceiroReceitaTransacaoStatus e = getUsandoCodigo(status);
		if (e != null)
			return e;
		else
			return getUsandoNome(status);
		
	}
	public static FinanceiroReceitaTransacaoStatus getUsandoCodigo(String status){
		
		if (StringUtils.isBlank(status))
			return null;
		
		for (FinanceiroReceitaTransacaoStatus e: values())
			if (e.codigo.equals(status))
				return e;
		return null;
	}
	public static FinanceiroReceitaTransacaoStatus getUsandoNome(String status){
		
		if (StringUtils.isBlank(status))
			return null;
		
		// valueOf is case-sensitive and throws for unknown names; the exception is turned into
		// null.
		try{
			return valueOf(status);
		}catch (Exception e) {
			return null;
		}
	}
}
