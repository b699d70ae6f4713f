/*
 * Turns the active payments of one BNAtendimento into a flat NotasPromissorias list, converting
 * every receita of each payment through NotaPromissoriaConverter and numbering it within its own
 * payment. One NotasPromissorias instance is created per converter and reused by every call.
 */
package com.soldanex.orders.printer.beanConverters;

import android.content.Context;

import com.soldanex.orders.atendimentos.BNAtendimento;
import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.componentes.AtendimentoUtils;
import com.soldanex.orders.printer.lib.nota_promissoria.NotaPromissoria;
import com.soldanex.orders.printer.lib.nota_promissoria.NotasPromissorias;

import java.util.ArrayList;

public class NotasPromissoriasConverter {

    private final NotasPromissorias notasPromissorias;

    private final Context context;
    private final BNAtendimento atendimento;

    public NotasPromissoriasConverter(Context context, BNAtendimento atendimento) {
        this.notasPromissorias = new NotasPromissorias();
        this.context = context;
        this.atendimento = atendimento;
    }

    public NotasPromissorias converter() {
        // Each call swaps in a fresh list on the same shared instance, so results returned by
        // earlier calls also show the new list.
        notasPromissorias.notasPromissorias = new ArrayList<>();

        NotaPromissoria notaPromissoria;
        int i;

        for (BNAtendimentoPagamento pagamento : AtendimentoUtils.getPagamentosAtivos(atendimento.getPAGAMENTOS())) {
            // The counter restarts per payment, so with three receitas the notes read "1/3",
            // "2/3", "3/3".
            i = 1;
            for (BNFinanceiroReceita parcela : pagamento.getRECEITAS()) {
                notaPromissoria = new NotaPromissoriaConverter(context, atendimento, parcela).converter();
                notaPromissoria.numero = i + "/" + pagamento.getRECEITAS().size();
                i++;
                notasPromissorias.notasPromissorias.add(notaPromissoria);
            }
        }

        return notasPromissorias;
    }

}
