/*
 * Text helpers that strip non-digits, pad text to a minimum width on either side, reduce accented
 * text to a restricted ASCII set, and test for null or empty. Every padding overload funnels into
 * the four-argument adicionarCaracteres.
 */
package br.com.soldanex.utils;

public class StringsUtils {

	public static String removerNaoNumericos(String textoCompleto) {
		// Null yields an empty string rather than an exception. Character.isDigit also keeps
		// non-ASCII Unicode digits.
		StringBuilder numeros = new StringBuilder();
		if (textoCompleto != null)
			for (Character c : textoCompleto.toCharArray())
				if (Character.isDigit(c))
					numeros.append(String.valueOf(c));
		return numeros.toString();
	}
	
	/**
	 * Example: 42 with size 5 gives 00042.
	 */
	public static String colocarZeros(int originalValor, int completarSize) {
		String originalString = String.valueOf(originalValor);
		return adicionarCaracteres(originalString, completarSize, '0');
	}
	
	public static String adicionarCaracteres(String originalString, int completarSize, char caractere) {
		return adicionarCaracteres(originalString, completarSize, caractere, true);
	}
	
	public static String adicionarCaracteres(String originalString, int completarSize, char caractere, boolean aEsquerda) {
		StringBuilder original = new StringBuilder(originalString);
		// Padding only grows the text: input already at or beyond the size is returned unchanged,
		// never truncated.
		while(original.length() < completarSize) {
			if(aEsquerda)
				original.insert(0, caractere);
			else
				original.append(caractere);
		}
		return original.toString();
	}
	
	public static String colocarZeros(String textoVazio, int tamanhoMinimo) {
		return adicionarCaracteres(textoVazio, tamanhoMinimo, '0', true);
	}
	
	public static String colocarBrancos(String textoVazio, int tamanhoMinimo) {
		// Pads on the right with spaces, so "AB" with size 4 gives "AB  ".
		return adicionarCaracteres(textoVazio, tamanhoMinimo, ' ', false);
	}
	
	public static String filtrarAcentuacao(String textoComAcentos) {
		StringBuilder textoFiltrado = new StringBuilder();
		for(int i = 0; i < textoComAcentos.length(); i++) {
			// Each character is tested on its own. Allowed characters pass through, listed
			// accented letters map to ASCII, and anything else, such as quotes, tabs, newlines or
			// unlisted symbols, is dropped.
			String caractere = textoComAcentos.substring(i, i + 1);
			// The A-z range also covers the ASCII symbols between Z and a, such as ^ and the
			// backtick, so those pass through too.
			if(caractere.matches("[A-z0-9 .+\\-*\\[\\]{}()/|\\\\=?&;,:_%$#@!]")) {
				textoFiltrado.append(caractere);
			}else {
				// Some mappings expand one character into two, as Ð to Dj and ß to Ss, so the
				// output can be longer than the input.
				if(caractere.matches("[áàâãäåæ]"))
					textoFiltrado.append("a");
				else
					if(caractere.matches("[ÁÀÂÃÄÅÆ]"))
						textoFiltrado.append("A");
					else
						if(caractere.matches("[éèêë]"))
							textoFiltrado.append("e");
						else
							if(caractere.matches("[ÉÈÊË]"))
								textoFiltrado.append("E");
							else
								if(caractere.matches("[íìîï]"))
									textoFiltrado.append("i");
								else
									if(caractere.matches("[ÍÌÎÏ]"))
										textoFiltrado.append("I");
									else
										if(caractere.matches("[óòôõöðø]"))
											textoFiltrado.append("o");
										else
											if(caractere.matches("[ÓÒÔÕÖØ]"))
												textoFiltrado.append("O");
											else
												if(caractere.matches("[úùûü]"))
													textoFiltrado.append("u");
												else
													if(caractere.matches("[ÚÙÛÜ]"))
														textoFiltrado.append("U");
													else
														if(caractere.matches("[ýÿ]"))
															textoFiltrado.append("y");
														else
															if(caractere.matches("[ÝŸ]"))
																textoFiltrado.append("Y");
															else
																if(caractere.equals("Þ"))
																	textoFiltrado.append("B");
																else
																	if(caractere.equals("ç"))
																		textoFiltrado.append("c");
																	else
																		if(caractere.equals("Ç"))
																			textoFiltrado.append("C");
																		else
																			if(caractere.equals("Ð"))
																				textoFiltrado.append("Dj");
																			else
																				if(caractere.equals("ƒ"))
																					textoFiltrado.append("f");
																				else
																					if(caractere.equals("ñ"))
																						textoFiltrado.append("n");
																					else
																						if(caractere.equals("Ñ"))
																							textoFiltrado.append("N");
																						else
																							if(caractere.equals("š"))
																								textoFiltrado.append("s");
																							else
																								if(caractere.equals("Š"))
																									textoFiltrado.append("S");
																								else
																									if(caractere.equals("ß"))
																										textoFiltrado.append("Ss");
																									else
																										if(caractere.equals("ž"))
																											textoFiltrado.append("z");
																										else
																											if(caractere.equals("Ž"))
																												textoFiltrado.append("Z");
			}
		}
		return textoFiltrado.toString();
	}

	public static boolean isNuloOuVazio(String texto) {
		// Whitespace-only text is not treated as empty.
		return texto == null || texto.isEmpty();
	}
	
}
