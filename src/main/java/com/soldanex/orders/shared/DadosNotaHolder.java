/*
 * Serializable holder for the extra data gathered for an invoice: note, e-mail, CPF, attendance,
 * referenced invoice keys, the invoice, a purchase order and a customer-identification flag.
 * Referenced keys are kept as one comma-separated string and turned into a count or a JSON array
 * text on demand.
 */
package com.soldanex.orders.shared;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.notaFiscal.BNNotaFiscal;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class DadosNotaHolder implements Serializable {
    private String observacao = "";
    private String email = "";
    private String cpfNaNota = "";
    private BNAtendimento atendimento = new BNAtendimento();
    private String notasReferenciadas = "";
    /**
     * The only field without a default, so it stays null until setNotaFiscal is called.
     */
    private BNNotaFiscal notaFiscal;
    private String ordemDeCompra = "";
    private boolean identificarCliente = true;

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCpfNaNota() {
        return cpfNaNota;
    }

    public void setCpfNaNota(String cpfNaNota) {
        this.cpfNaNota = cpfNaNota;
    }

    public BNAtendimento getAtendimento() {
        return atendimento;
    }

    public void setAtendimento(BNAtendimento atendimento) {
        this.atendimento = atendimento;
    }

    public String getNotasReferenciadas() {
        return notasReferenciadas;
    }

    /**
     * Returns null for a null or empty string; otherwise each comma-separated piece, untrimmed,
     * becomes one object, so "a,b" gives [{"REFERENCIA":"a"},{"REFERENCIA":"b"}].
     */
    public String getNotasReferenciadasJsonArray() {
        if (StringUtils.isEmpty(notasReferenciadas)) {
            return null;
        }

        final JsonArray referencias = new JsonArray();
        // String.split drops trailing empty pieces, so "a,b," yields two entries, while "a,,b"
        // keeps an empty middle one.
        final String[] split = notasReferenciadas.split(",");
        for (final String chave : split) {
            final JsonObject o = new JsonObject();
            o.addProperty("REFERENCIA", chave);
            referencias.add(o);
        }
        return referencias.toString();
    }

    public void setNotasReferenciadas(String notasReferenciadas) {
        this.notasReferenciadas = notasReferenciadas;
    }

    public int getQuantidadeNotasReferenciadas() {
        // Whitespace-only text counts as 0 here, whereas the JSON method above still emits one
        // entry for it; otherwise the count matches that array's size.
        if (notasReferenciadas == null ||
                notasReferenciadas.trim().isEmpty())
            return 0;
        return notasReferenciadas.split(",").length;
    }

    public BNNotaFiscal getNotaFiscal() {
        return notaFiscal;
    }

    public void setNotaFiscal(BNNotaFiscal notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public String getOrdemDeCompra() {
        return ordemDeCompra;
    }

    public void setOrdemDeCompra(String ordemDeCompra) {
        this.ordemDeCompra = ordemDeCompra;
    }

    public void setIdentificarCliente(boolean identificarCliente) {
        this.identificarCliente = identificarCliente;
    }

    public boolean getIdentificarCliente() {
        return identificarCliente;
    }
}
