/*
 * Supplies the order variant of AtendimentoPrinter. The title is the atendimento's type
 * description, and the header sentence names the company, the atendimento code and its formatted
 * total, with the customer leading it only when a name is present.
 */
package com.soldanex.orders.printer.lib.atendimentos;

import android.content.Context;

import com.soldanex.orders.componentes.Utils;
import com.soldanex.orders.printer.FormatterUtils;
import com.soldanex.orders.printer.lib.MobilePrinter;
import com.soldanex.orders.printer.lib.atendimentos.shared.Atendimento;

import org.apache.commons.lang3.StringUtils;

public class PedidoPrinter extends AtendimentoPrinter {

    public PedidoPrinter(MobilePrinter printer, Context context) {
        super(printer, context);
    }

    @Override
    protected String getCabecalhoRecibo(Atendimento atendimento) {
        String cabecalho = "Recebemos de ";

        // With a blank customer name the sentence starts at "Recebemos de" and no customer
        // document appears. Otherwise the customer's name and labelled document come first.
        if (!StringUtils.isBlank(atendimento.clienteNome)) {
            final String tipoCliente = Utils.somenteNumeros(atendimento.clienteDocumento1).length() == 11 ? "CPF" : "CNPJ";
            cabecalho = "Nós da "+atendimento.clienteNome+", "+tipoCliente+" "+atendimento.clienteDocumento1+
                    ", recebemos de ";
        }

        // Same rule as for the customer: 11 digits after stripping everything else means CPF, and
        // any other count means CNPJ.
        final String tipoEmpresa = Utils.somenteNumeros(atendimento.empresaDocumento1).length() == 11 ? "CPF" : "CNPJ";

        return cabecalho + atendimento.empresaNome+", "+tipoEmpresa+" "+atendimento.empresaDocumento1+
                ", o atendimento de número "+atendimento.codigo+" no valor de R$"+FormatterUtils.formatarValor(atendimento.valorTotal)+".";
    }

    @Override
    protected String getTitulo(Atendimento atendimento) {
        return atendimento.tipoAtendimentoDescricao;
    }

}
