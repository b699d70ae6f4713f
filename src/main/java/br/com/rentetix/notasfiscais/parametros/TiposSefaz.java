/*
 * Lists the authorities a request can be routed to. Each has a numeric code from 1 to 6 that Gson
 * writes as the matching string and getValor returns as an int.
 */
package br.com.rentetix.notasfiscais.parametros;

import com.google.gson.annotations.SerializedName;

public enum TiposSefaz {
	@SerializedName("1") PROPRIO(1), @SerializedName("2") SVAN(2), @SerializedName("3") SVRS(3), @SerializedName("4") SVC_AN(4), @SerializedName("5") SVC_RS(5), @SerializedName("6") AN(6);

	private final int valor;

	private TiposSefaz(int valor) {
		this.valor = valor;
	}

	public int getValor() {
		return valor;
	}
}
