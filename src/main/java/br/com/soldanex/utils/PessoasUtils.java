/*
 * Validates and formats CPF, CNPJ, CEP and e-mail strings, and classifies a Pessoa for tax rules.
 * The document routines strip non-digits first, so masks are ignored and a null input becomes an
 * empty string. The digit calculators back the validators, and the validators gate the formatters.
 * The tax predicates build on each other: isIsentoIE feeds isSemIE, isSemIE feeds
 * isNaoContribuinte, and both decide isConsumidorFinal and isGerarCredito.
 */
package br.com.soldanex.utils;

import br.com.soldanex.pessoas.Pessoa;
import br.com.soldanex.tributacao.MovimentacaoUtils;

public class PessoasUtils {
	
	public static boolean isDocumentoValido(String documento) {
		// Null or blank input has no digits and fails both checks, and the digit count alone
		// decides which check can pass.
		return isCNPJValido(documento) || isCPFValido(documento);
	}
	
	public static boolean isCNPJValido(String CNPJ) {
		CNPJ = StringsUtils.removerNaoNumericos(CNPJ);
		if(CNPJ.length() == 14) {
			return CNPJ.substring(12, 14).equals(PessoasUtils.calcularDigitosCNPJ(CNPJ.substring(0, 12)));
		}else
			return false;
	}
	
	// Calcula os dois dígitos verificadores (módulo 11) a partir dos 12 primeiros dígitos do CNPJ
	public static String calcularDigitosCNPJ(String CNPJ) {
		CNPJ = StringsUtils.removerNaoNumericos(CNPJ);
		String digitos = "";
		if(CNPJ.length() == 12) {
			String aux = CNPJ.substring(0, 12);
			int total = 0;
			int peso = 0;
			// Weights run 2 to 9 and then 2 to 5, reading the digits right to left. For base
			// 112223330001 the sum is 102, and 102 % 11 = 3, so the first digit is 11 - 3 = 8.
			for (int j = 0; j < 12; j++) {
				int digito = Integer.parseInt(String.valueOf(aux.charAt(11 - j)));
				total = total + (digito * (peso % 8 + 2));
				peso++;
			}
			// An all-zero base returns an empty string, so that CNPJ never validates.
			if (total != 0) {
				int c = 11 - ((total) % 11);
				// Remainders 0 and 1 would give 11 or 10, and both become 0.
				if (c > 9)
					c = 0;
				digitos = "" + c;
				// The second pass weighs the first check digit by 2 and shifts each base weight up
				// by one. In the example the total is 16 + 104 = 120, and 120 % 11 = 10, giving 1,
				// so the result is 81.
				total = c * 2;
				peso = 1;
				for (int j = 0; j < 12; j++) {
					int digito = Integer.parseInt(String.valueOf(aux.charAt(11 - j)));
					total = total + (digito * (peso % 8 + 2));
					peso++;
				}
				c = 11 - ((total) % 11);
				if (c > 9)
					c = 0;
				digitos = digitos + c;
			}
		}
		return digitos;
	}
	
	public static boolean isCPFValido(String CPF) {
		CPF = StringsUtils.removerNaoNumericos(CPF);
		if(CPF.length() == 11) {
			return CPF.substring(9, 11).equals(PessoasUtils.calcularDigitosCPF(CPF.substring(0, 9)));
		}else
			return false;
	}
	
	// Calcula os dois dígitos verificadores (módulo 11) a partir dos 9 primeiros dígitos do CPF
	public static String calcularDigitosCPF(String CPF) {
		CPF = StringsUtils.removerNaoNumericos(CPF);
		String digitos = "";
		if(CPF.length() == 9) {
			String aux = CPF.substring(0, 9);
			int total = 0;
			// Weights run 10 down to 2 from the left. For base 111444777 the sum is 162, and 162 %
			// 11 = 8, so the first digit is 3.
			for (int j = 0; j < 9; j++) {
				int digito = Integer.parseInt(String.valueOf(aux.charAt(j)));
				total = total + (digito * (10 - j));
			}
			if (total != 0) {
				int c = 11 - ((total) % 11);
				if (c > 9)
					c = 0;
				digitos = "" + c;
				// The second pass uses weights 11 down to 3 plus twice the first digit: 6 + 198 =
				// 204, the remainder is 6, and the second digit is 5, giving 35.
				total = c * 2;
				for (int j = 0; j < 9; j++) {
					int digito = Integer.parseInt(String.valueOf(aux.charAt(j)));
					total = total + (digito * (11 - j));
				}
				c = 11 - ((total) % 11);
				if (c > 9)
					c = 0;
				digitos = digitos + c;
			}
		}
		return digitos;
	}
	
	public static String formatarDocumento(String documento) {
		documento = StringsUtils.removerNaoNumericos(documento);
		// A string of the right length but with wrong check digits still yields an empty string
		// from the chosen formatter.
		if(documento.length() == 14)
			return formatarCNPJ(documento);
		else
			if(documento.length() == 11)
				return formatarCPF(documento);
			else
				return "";
	}
	
	public static String formatarCNPJ(String CNPJ) {
		if(isCNPJValido(CNPJ)) {
			CNPJ = StringsUtils.removerNaoNumericos(CNPJ);
			return CNPJ.substring(0, 2) + "." +  CNPJ.substring(2, 5) + "." + CNPJ.substring(5, 8) + "/" + CNPJ.substring(8, 12) + "-" + CNPJ.substring(12, 14);
		}else
			return "";
	}
	
	public static String formatarCPF(String CPF) {
		if(isCPFValido(CPF)) {
			CPF = StringsUtils.removerNaoNumericos(CPF);
			return CPF.substring(0, 3) + "." + CPF.substring(3, 6) + "." + CPF.substring(6, 9) + "-" + CPF.substring(9, 11);
		}else
			return "";
	}
	
	public static String formatarCEP(String CEP) {
		String CEPNumeros = StringsUtils.removerNaoNumericos(CEP);
		// Input that does not reduce to 8 digits is returned unchanged, so null comes back as
		// null.
		if(CEPNumeros.length() == 8)
			return CEPNumeros.substring(0, 5) + "-" + CEPNumeros.substring(5, 8);
		else
			return CEP;
	}
	
	public static boolean isEmailValido(String email) {
		// Both sides of the @ need at least two characters, each ending in a letter, digit or
		// underscore. The domain also needs a dot followed by a letters-only suffix, and an
		// @localhost address is checked on its local part only.
		String regExp = "^[a-zA-Z0-9_][\\w.-]*[a-zA-Z0-9_]@[a-zA-Z0-9][\\w.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z.]*[a-zA-Z]" + "$";
		if(email.endsWith("@localhost"))
			regExp = "^[a-zA-Z0-9_][\\w.-]*[a-zA-Z0-9_]@localhost" + "$";
		return email.matches(regExp);
	}
	
	public static boolean isConsumidorFinal(Pessoa pessoa) {
		// The first match wins. If none match, fiscal data must exist with CONSUMIDOR_FINAL
		// exactly "S".
		if(pessoa.getTIPO_PESSOA().equals("F"))
			return true;
		else
			if(isSemIE(pessoa))
				return true;
			else
				if(isNaoContribuinte(pessoa))
					return true;
				else
					if(pessoa.getDADOS_FISCAIS() != null)
						if(pessoa.getDADOS_FISCAIS().getCONSUMIDOR_FINAL() != null)
							if(pessoa.getDADOS_FISCAIS().getCONSUMIDOR_FINAL().equals("S"))
								return true;
							else
								return false;
						else
							return false;
					else
						return false;
	}
	
	public static boolean isSemIE(Pessoa pessoa) {
		// An empty second document counts as having no IE, which isIsentoIE alone does not accept.
		if(isIsentoIE(pessoa))
			return true;
		else
			if(StringsUtils.isNuloOuVazio(pessoa.getDOCUMENTO2()))
				return true;
			else
				return false;
	}
	
	public static boolean isIsentoIE(Pessoa pessoa) {
		// Any nationality other than "B" is exempt, as is any "F" pessoa. Otherwise the pessoa is
		// exempt only with a null second document or one reading ISENTO or ISENTA in any letter
		// case.
		if(pessoa.getNACIONALIDADE().equals("B")) {
			if(pessoa.getTIPO_PESSOA().equals("F"))
				return true;
			else
				if(pessoa.getDOCUMENTO2() == null)
					return true;
				else
					if(pessoa.getDOCUMENTO2().toUpperCase().matches("ISENTO|ISENTA"))
						return true;
					else
						return false;
		}
		else
			return true;
	}
	
	public static boolean isNaoContribuinte(Pessoa pessoa) {
		if(pessoa == null)
			return true;
		else
			if(isSemIE(pessoa))
				return true;
			else
				if(pessoa.getDADOS_FISCAIS() != null)
					if(pessoa.getDADOS_FISCAIS().getICMS_NAO_CONTRIBUINTE().equals("S"))
						return true;
					else
						return false;
				else
					return false;
	}
	
	public static boolean isSimplesNacional(Pessoa pessoa) {
		// Only "B" nationality, "J" type pessoas with fiscal data reach the regime check in
		// MovimentacaoUtils, and all others give false.
		if(pessoa.getNACIONALIDADE().equals("B") && pessoa.getTIPO_PESSOA().equals("J"))
			if(pessoa.getDADOS_FISCAIS() != null)
				return MovimentacaoUtils.isSimplesNacional(pessoa.getDADOS_FISCAIS().getREGIME_TRIBUTARIO());
			else
				return false;
		else
			return false;
	}
	
	public static boolean isMEI(Pessoa pessoa) {
		if(pessoa.getNACIONALIDADE().equals("B") && pessoa.getTIPO_PESSOA().equals("J"))
			if(pessoa.getDADOS_FISCAIS() != null)
				return MovimentacaoUtils.isMEI(pessoa.getDADOS_FISCAIS().getREGIME_TRIBUTARIO());
			else
				return false;
		else
			return false;
	}
	
	public static boolean isGerarCredito(Pessoa pessoa) {
		if(isSemIE(pessoa))
			return false;
		else
			if(isNaoContribuinte(pessoa))
				return false;
			else
				if(pessoa.getDADOS_FISCAIS() != null)
					if(pessoa.getDADOS_FISCAIS().getICMS_GERAR_CREDITO().equals("S"))
						return true;
					else
						return false;
				else
					return false;
	}
	
	public static boolean isPermiteAproveitamentoCreditoPresumido(Pessoa pessoa) {
		// Returns true only when the pessoa is Simples Nacional, the presumed-credit flag is "S",
		// an address exists and the state code is BA.
		if(pessoa != null)
			if(isSimplesNacional(pessoa))
				if(pessoa.getDADOS_FISCAIS() != null)
					if(pessoa.getDADOS_FISCAIS().getICMS_GERAR_CREDITO_PRESUMIDO().equals("S"))
						if(pessoa.getENDERECO() != null)
							if(pessoa.getENDERECO().getESTADO().getSIGLA().equals("BA"))
								return true;
							else
								return false;
						else
							return false;
					else
						return false;
				else
					return false;
			else
				return false;
		else
			return false;
	}
	
}
