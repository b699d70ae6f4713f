/*
 * Converts one payment into a FormaPagamento with its display name, total and installments.
 * ParcelaConverter converts each installment, and the amount is then capped so the printed
 * installments do not add up past the total.
 */
package com.soldanex.orders.printer.beanConverters;

import br.com.soldanex.utils.BigDecimalEx;

import com.soldanex.orders.atendimentos.BNAtendimentoPagamento;
import com.soldanex.orders.atendimentos.BNFinanceiroReceita;
import com.soldanex.orders.printer.lib.atendimentos.shared.FormaPagamento;
import com.soldanex.orders.printer.lib.atendimentos.shared.Parcela;

import java.util.ArrayList;

public class PagamentoConverter {

    private final FormaPagamento registro;

    private final BNAtendimentoPagamento pagamento;

    public PagamentoConverter(BNAtendimentoPagamento pagamento) {
        this.registro = new FormaPagamento();
        this.pagamento = pagamento;
    }

    public FormaPagamento converter() {
        registro.nome = pagamento.getMEIO_PAGAMENTO_EXIBICAO();
        BigDecimalEx vTotal = new BigDecimalEx(pagamento.getVALOR());
        registro.valorTotal = vTotal.doubleValue();

        ArrayList<Parcela> parcelas = new ArrayList<>();
        Parcela parcela;
        BigDecimalEx valorCalculado = vTotal;
        for (BNFinanceiroReceita p : pagamento.getRECEITAS()) {
            parcela = new ParcelaConverter(p).converter();
            // The position comes from indexOf, so it is the index of the first equal receita in
            // the list, plus one.
            parcela.numero = pagamento.getRECEITAS().indexOf(p) + 1;
            // Running remainder, the total minus every installment seen so far. For a total of 100
            // with installments of 50 and 60, the remainder is -10 after the second installment,
            // which is then printed as 50.
            valorCalculado = valorCalculado.subtract(Double.valueOf(parcela.valor));
            // a soma das parcelas passou do total: desconta a diferença desta parcela
            if (valorCalculado.menorQue(0)) {
                parcela.valor = new BigDecimalEx(Double.valueOf(parcela.valor)).add(valorCalculado).arredondar().doubleValue();
            }
            parcelas.add(parcela);
        }
        registro.parcelas = parcelas;

        return registro;
    }

}
