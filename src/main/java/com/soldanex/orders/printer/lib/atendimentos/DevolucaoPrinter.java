/*
 * Supplies the return-receipt variant of AtendimentoPrinter by overriding two hooks: a fixed
 * "DEVOLUCAO" title, and a header sentence where the customer acknowledges a credit from the
 * company equal to the atendimento's total.
 */
package com.soldanex.orders.printer.lib.atendimentos;

import android.content.Context;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.printer.FormatterUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.atendimentos.shared.Atendimento;

public class DevolucaoPrinter extends AtendimentoPrinter {

    public DevolucaoPrinter(MobilePrinter printer, Context context) {
        super(printer, context);
    }

    @Override
    protected String getCabecalhoRecibo(Atendimento atendimento) {
        // The label comes from the digits-only form of each document: exactly 11 digits prints
        // CPF, any other count prints CNPJ. For example, "123.456.789-09" keeps 11 digits and gets
        // CPF.
        final String tipoCliente = Utils.somenteNumeros(atendimento.clienteDocumento1).length() == 11 ? "CPF" : "CNPJ";
        final String tipoEmpresa = Utils.somenteNumeros(atendimento.empresaDocumento1).length() == 11 ? "CPF" : "CNPJ";

        return "Nós da "+atendimento.clienteNome+", "+tipoCliente+" "+atendimento.clienteDocumento1+
        ", recebemos de "+atendimento.empresaNome+", "+tipoEmpresa+" "+atendimento.empresaDocumento1+
        ", o atendimento de número "+atendimento.codigo+" que concede um crédito no valor de R$"+FormatterUtils.formatarValor(atendimento.valorTotal)+".";
    }

    @Override
    protected String getTitulo(Atendimento atendimento) {
        return "DEVOLUCAO";
    }
}
