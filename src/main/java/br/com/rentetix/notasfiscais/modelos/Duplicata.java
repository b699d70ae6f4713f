/*
 * Holds a number, a due date and a value, which Gson binds to NUMERO, DATA_VENCIMENTO and VALOR.
 * Instances are ordered by due date through compareTo.
 */
package br.com.rentetix.notasfiscais.modelos;

import com.google.gson.annotations.SerializedName;

public class Duplicata implements Comparable<Duplicata> {

    @SerializedName("NUMERO")
    private String numero;

    @SerializedName("DATA_VENCIMENTO")
    private String dataVencimento;

    @SerializedName("VALOR")
    private Double valor;

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(String dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    @Override
    public int compareTo(Duplicata outra) {
        // The due dates are compared as text, character by character. String.valueOf turns a null
        // date into "null", which sorts after any text that starts with a digit. The argument
        // outra itself must not be null.
        return String.valueOf(dataVencimento).compareTo(String.valueOf(outra.dataVencimento));
    }
}
